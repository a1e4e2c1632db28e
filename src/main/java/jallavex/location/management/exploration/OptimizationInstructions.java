package jallavex.location.management.exploration;

import jallavex.location.management.exploration.instructions.Instruction;

import java.util.List;

/**
 * The instructions of one optimization round, in the order they are to be carried out.
 */
public interface OptimizationInstructions {

    List<Instruction> getInstructions();

}
