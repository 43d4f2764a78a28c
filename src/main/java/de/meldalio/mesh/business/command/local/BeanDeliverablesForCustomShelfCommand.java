/*
 * Reads the deliverables of one custom shelf through
 * BookCollectionsDbAdapter.getBeanDeliverablesForCustomShelf and passes the list to a
 * BeanDeliverablesForShelfCallback. The constructor casts the given AbstractShelvesDbAdapter to
 * BookCollectionsDbAdapter, so an adapter of any other subtype fails with a ClassCastException at
 * construction rather than at execute.
 */
package de.meldalio.mesh.business.command.local;

import com.meldalio.AbstractShelvesDbAdapter;
import com.meldalio.commons.commands.Command;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.interfaces.BeanDeliverablesForShelfCallback;
import de.meldalio.mesh.persistence.db.BookCollectionsDbAdapter;

import java.util.List;

public class BeanDeliverablesForCustomShelfCommand implements Command
{
    private final String shelfId;
    private final BeanDeliverablesForShelfCallback callback;
    private final BookCollectionsDbAdapter adapter;
    private final boolean runOnUi;

    public BeanDeliverablesForCustomShelfCommand(final String shelfId, final BeanDeliverablesForShelfCallback beanDeliverablesForShelfCallback, final AbstractShelvesDbAdapter adapter, final boolean runOnUiThread)
    {
        this.shelfId = shelfId;
        this.callback = beanDeliverablesForShelfCallback;
        this.adapter = (BookCollectionsDbAdapter) adapter;
        this.runOnUi = runOnUiThread;
    }

    @Override
    public void execute() throws Exception
    {
        List<BeanDeliverable> deliverables = adapter.getBeanDeliverablesForCustomShelf(shelfId);
        
        notifyCompleted(deliverables);
    }
    
    /**
     * When runOnUi is set, the callback is queued on the UI thread and fires after execute
     * returns; otherwise it runs on the executing thread. Whatever the adapter returned is passed
     * on unchanged.
     */
    private void notifyCompleted(final List<BeanDeliverable> deliverables)
    {
        if(runOnUi)
        {
            CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onCommandCompleted(deliverables);
                }
            });
        }
        else
        {
            callback.onCommandCompleted(deliverables);
        }
    }
}
