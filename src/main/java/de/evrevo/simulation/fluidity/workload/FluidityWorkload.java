package de.evrevo.simulation.fluidity.workload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The steps of every client actor. An actor whose steps have ended takes no part in later ones.
 */
public class FluidityWorkload {

    protected final Map<Integer, List<FluidityActorStepWorkload>> stepsByActor;

    public FluidityWorkload(Map<Integer, List<FluidityActorStepWorkload>> stepsByActor) {
        this.stepsByActor = stepsByActor;
    }

    /**
     * The step count of the longest actor.
     */
    public int getNumberOfSteps() {
        return stepsByActor.values().stream().mapToInt(List::size).max().orElse(0);
    }

    public List<FluidityActorStepWorkload> getActorWorkloadsForStep(int step) {
        List<FluidityActorStepWorkload> result = new ArrayList<>();
        for (List<FluidityActorStepWorkload> steps : stepsByActor.values()) {
            if (step < steps.size()) {
                result.add(steps.get(step));
            }
        }
        return result;
    }

}
