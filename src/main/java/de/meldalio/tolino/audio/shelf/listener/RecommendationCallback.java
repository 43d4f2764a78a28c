/*
 * Callback receiving a RecommendationResult once the command completes.
 */
package de.meldalio.tolino.audio.shelf.listener;

import com.meldalio.commons.model.RecommendationResult;

public interface RecommendationCallback {

    void onCommandCompleted(RecommendationResult map);

}
