/*
 * Stores the inputs for a recommendation request: context, UI runner, recommendation type, release
 * id and callback. Its execute method has an empty body, so running it neither reads these fields
 * nor calls the callback.
 */
package de.meldalio.tolino.audio.command;

import android.content.Context;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.model.RecommendationType;
import com.meldalio.commons.ui.runner.UiRunner;

import de.meldalio.tolino.audio.shelf.listener.RecommendationCallback;

public class RecommendationCommand implements Command {

    /**
     * The ANY default is always replaced by the constructor argument, including when that argument
     * is null.
     */
    private RecommendationType type = RecommendationType.ANY;
    private final Context context;
    private final UiRunner uiRunnable;
    private final RecommendationCallback callback;
    private final String releaseId;

    public RecommendationCommand(final Context context, final UiRunner uiRunner,
                                 final RecommendationType type, final String releaseId,
                                 final RecommendationCallback callback) {
        this.context = context;
        this.uiRunnable = uiRunner;
        this.type = type;
        this.callback = callback;
        this.releaseId = releaseId;
    }

    @Override
    public void execute() throws Exception {
    }
}
