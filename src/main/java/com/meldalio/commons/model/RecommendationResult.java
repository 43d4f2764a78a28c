package com.meldalio.commons.model;

import java.util.List;

/**
 * A <code>RecommendationResult</code> will hold the union of those items returned by a recommendation call
 * plus the ID which was passed as a parameter within the call
 * the type of the recommendation and the actual list of recommendation items.<br>
 */
public class RecommendationResult{

    private final List<RecommendationItem> recommendations;
    private final RecommendationType type;
    private final String forID;

    public List<RecommendationItem> getRecommendations() {
        return recommendations;
    }

    public RecommendationType getType() {
        return type;
    }

    public String getForID() {
        return forID;
    }

    /**
     * The list is stored as given, not copied, so later changes to the caller's list show through
     * getRecommendations. Every argument may be null.
     */
    public RecommendationResult(List<RecommendationItem> recommendations , RecommendationType type,  String forID) {
        this.recommendations = recommendations;
        this.type = type;
        this.forID = forID;
    }
}
