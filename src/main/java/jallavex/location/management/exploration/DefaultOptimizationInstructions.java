/*
 * Default carrier of one round's instructions; it returns the same list it was given.
 */
package jallavex.location.management.exploration;

import jallavex.location.management.exploration.instructions.Instruction;

import java.util.List;

public class DefaultOptimizationInstructions implements OptimizationInstructions {

    protected final List<Instruction> instructions;

    public DefaultOptimizationInstructions(List<Instruction> instructions) {
        // The list is not copied, so this object and the caller share its contents and order.
        this.instructions = instructions;
    }

    @Override
    public List<Instruction> getInstructions() {
        return instructions;
    }

    @Override
    public String toString() {
        return String.format("%s %s", getClass().getSimpleName(), instructions);
    }

}
