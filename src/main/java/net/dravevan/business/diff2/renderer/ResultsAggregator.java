package net.dravevan.business.diff2.renderer;

/**
 * Functional interface indicating the aggregation of containers to the final desired result
 */
@FunctionalInterface
public interface ResultsAggregator<R, S, U> {

    /**
     * Aggregate the provided results to a single result of the given type
     *
     * @param unifiedResult       result of unified diff container rendering
     * @param splitOriginalResult result of split-original diff container rendering
     * @param splitRevisedResult  result of split-revised diff container rendering
     * @return aggregated result
     */
    R aggregate(final U unifiedResult, final S splitOriginalResult, final S splitRevisedResult);

}
