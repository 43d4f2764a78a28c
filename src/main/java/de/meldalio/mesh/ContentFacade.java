/*
 * Static entry points that turn each content request into a command object, start it, and hand the
 * caller a handle for cancelling it. Two mechanisms are used. Downloads, bitmaps, unhide and list
 * uploads wrap their command in a CommandExecutor started with startAsync and return a
 * CommandCallBean, which killCall closes. Feedback, cover updates and single uploads queue a
 * ServiceCommand on the ServiceHelper and return a BusinessCall, which servicekillCall aborts or
 * unregisterCall detaches. Results reach the caller only through the listener arguments, never as
 * return values, and each handle type has to go to its own cancel method.
 */
package de.meldalio.mesh;

import android.graphics.Bitmap;
import android.util.Log;

import com.meldalio.commons.commands.CommandCallBean;
import com.meldalio.commons.commands.CommandExecutor;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.interfaces.BusinessBaseListener;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.tolino.util.Globals;

import de.meldalio.mesh.beans.BeanCloudTransferReport;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.command.BusinessCall;
import de.meldalio.mesh.business.command.backend.CleaningCommandDownloadFile;
import de.meldalio.mesh.business.command.backend.CleaningCommandGetContentForDeliverable;
import de.meldalio.mesh.business.command.backend.CleaningCommandGetContentForDeliverableList;
import de.meldalio.mesh.business.command.backend.CleaningCommandGetContentForDeliverableListWithReport;
import de.meldalio.mesh.business.command.backend.CleaningCommandPutUnhideDeliverable;
import de.meldalio.mesh.business.command.backend.CleaningCommandPutUnhideDeliverableWithReport;
import de.meldalio.mesh.business.command.backend.CleaningCommandRequestBitmap;
import de.meldalio.mesh.business.command.backend.CleaningCommandUploadContentList;
import de.meldalio.mesh.business.command.backend.CleaningCommandUploadContentListWithReport;
import de.meldalio.mesh.business.command.backend.CommandPutFeedback;
import de.meldalio.mesh.business.command.backend.CommandUploadFile;
import de.meldalio.mesh.business.command.local.CommandUpdateDeliverableCover;
import de.meldalio.mesh.business.executer.ServiceHelper;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessProgressListener;
import de.meldalio.mesh.business.interfaces.LocalContentListener;
import de.meldalio.mesh.connection.ContentListener;

import java.util.List;

/**
 * This class exposes the backend communication methods to the client:
 * the up and downloading of content, files and bitmaps as well as
 * feedback, unhide and cover update calls.
 */
public class ContentFacade {
    private static final String LOG_TAG = ContentFacade.class.getSimpleName();

    /**
     * Obtained once when the class is initialised and used by servicekillCall and unregisterCall,
     * while the queuing methods fetch getInstance() into a local variable of the same name.
     */
    private static ServiceHelper serviceHelper = ServiceHelper.getInstance();

    /**
     * Downloads the content of one deliverable; progressCallback is both given to the command and
     * registered with startAsync, and contentConnection is passed through to the command. The
     * token check comes first, so a null token throws before any command is built or started.
     */
    public static CommandCallBean downloadContent(BeanDeliverable deliverableBean, BusinessBaseProgressListener<Boolean> progressCallback, LocalContentListener contentConnection, AuthenticationInterface tokenConnection) {
        if (tokenConnection == null) throw new IllegalArgumentException("tokenconnection is not allowed to be null");

        if (Globals.DEBUG_MODE) {
            // deliverableBean is only dereferenced here in debug mode, so with logging on a null
            // bean throws NullPointerException at this point.
            Log.d(LOG_TAG, "downloadContent" + deliverableBean.toString());
        }

        final CleaningCommandGetContentForDeliverable contentExecuter = new CleaningCommandGetContentForDeliverable(tokenConnection, deliverableBean, progressCallback, contentConnection);
        CommandExecutor<Boolean> commandExecutor = new CommandExecutor<Boolean>(contentExecuter);
        // runs the command in a separate thread
        commandExecutor.startAsync(progressCallback);

        // The handle is created only after startAsync, so the caller never holds one for an
        // unstarted command; passing it to killCall stops the work.
        CommandCallBean commandCallBean = new CommandCallBean(commandExecutor);

        return commandCallBean;
    }

    /**
     * Same as the four-argument downloadContent, except that remoteContentConnection is also
     * handed to the command; the two overloads differ only in which command constructor they call.
     */
    public static CommandCallBean downloadContent(BeanDeliverable deliverableBean, BusinessBaseProgressListener<Boolean> progressCallback, LocalContentListener contentConnection, ContentListener remoteContentConnection, AuthenticationInterface tokenConnection) {
        if (tokenConnection == null) throw new IllegalArgumentException("tokenconnection is not allowed to be null");

        if (Globals.DEBUG_MODE) {
            Log.d(LOG_TAG, "downloadContent" + deliverableBean.toString());
        }

        final CleaningCommandGetContentForDeliverable contentExecuter = new CleaningCommandGetContentForDeliverable(tokenConnection, deliverableBean, progressCallback, contentConnection, remoteContentConnection);
        CommandExecutor<Boolean> commandExecutor = new CommandExecutor<Boolean>(contentExecuter);
        // runs the command in a separate thread
        commandExecutor.startAsync(progressCallback);

        CommandCallBean commandCallBean = new CommandCallBean(commandExecutor);

        return commandCallBean;
    }

    /**
     * Starts one command over the whole list rather than one per deliverable;
     * businessBasePerIteamConnection receives per-item feedback while progressCallback is both
     * given to the command and registered as the executor's listener.
     */
    public static CommandCallBean downloadContentList(final List<BeanDeliverable> deliverableList,
                                                      BusinessBaseItemProgressListener<Boolean> businessBasePerIteamConnection,
                                                      BusinessBaseProgressListener<Boolean> progressCallback,
                                                      AuthenticationInterface tokenConnection) {
        final CleaningCommandGetContentForDeliverableList contentExecuter = new CleaningCommandGetContentForDeliverableList(deliverableList, businessBasePerIteamConnection, progressCallback, tokenConnection);

        CommandExecutor<Boolean> commandExecutor = new CommandExecutor<Boolean>(contentExecuter);
        // runs the command in a separate thread
        commandExecutor.startAsync(progressCallback);

        CommandCallBean commandCallBean = new CommandCallBean(commandExecutor);

        return commandCallBean;
    }

    /**
     * Report variant of downloadContentList: the executor is typed on BeanCloudTransferReport, so
     * progressCallback is completed with a report object instead of a Boolean, while per-item
     * feedback stays Boolean.
     */
    public static CommandCallBean downloadContentListWithReport(final List<BeanDeliverable> deliverableList, BusinessBaseItemProgressListener<Boolean> businessBasePerIteamConnection, BusinessBaseProgressListener<BeanCloudTransferReport> progressCallback, AuthenticationInterface tokenConnection) {
        final CleaningCommandGetContentForDeliverableListWithReport contentExecuter = new CleaningCommandGetContentForDeliverableListWithReport(deliverableList, businessBasePerIteamConnection, progressCallback, tokenConnection);
        CommandExecutor<BeanCloudTransferReport> commandExecutor = new CommandExecutor<BeanCloudTransferReport>(contentExecuter);
        // runs the command in a separate thread
        commandExecutor.startAsync(progressCallback);

        CommandCallBean commandCallBean = new CommandCallBean(commandExecutor);

        return commandCallBean;
    }

    /**
     * Fetches the file at remotePath into targetPath; downloadListener is both the command's
     * callback and the executor's listener, the same double role progressCallback has in
     * downloadContent.
     */
    public static CommandCallBean downloadFile(String remotePath, String targetPath, BusinessBaseProgressListener<Boolean> downloadListener, AuthenticationInterface tokenConnection) {
        if (tokenConnection == null) throw new IllegalArgumentException("tokenconnection is not allowed to be null");

        final CleaningCommandDownloadFile contentExecuter = new CleaningCommandDownloadFile(tokenConnection, remotePath, targetPath, downloadListener);
        CommandExecutor<Boolean> commandExecutor = new CommandExecutor<Boolean>(contentExecuter);
        // runs the command in a separate thread
        commandExecutor.startAsync(downloadListener);

        CommandCallBean commandCallBean = new CommandCallBean(commandExecutor);

        return commandCallBean;
    }

    /**
     * Requests a bitmap with size bounds and a pixel configuration; unlike the download methods,
     * bitmapCallBack goes only to startAsync and not to the command, so the Bitmap reaches the
     * caller only through the executor.
     */
    public static CommandCallBean getBitmapAsync(BusinessBaseListener<Bitmap> bitmapCallBack, String remotePath, int maxWidth, int maxHeight, Bitmap.Config bitmapConfiguration, AuthenticationInterface tokenConnection) {
        if (tokenConnection == null) throw new IllegalArgumentException("tokenconnection is not allowed to be null");

        final CleaningCommandRequestBitmap bitmapExecuter = new CleaningCommandRequestBitmap(tokenConnection, remotePath, maxWidth, maxHeight, bitmapConfiguration);
        CommandExecutor<Bitmap> commandExecutor = new CommandExecutor<Bitmap>(bitmapExecuter);
        // runs the command in a separate thread
        commandExecutor.startAsync(bitmapCallBack);

        CommandCallBean commandCallBean = new CommandCallBean(commandExecutor);

        return commandCallBean;
    }

    /**
     * Overload without maxWidth, maxHeight and configuration; which bounds apply is left to the
     * two-argument command constructor.
     */
    public static CommandCallBean getBitmapAsync(BusinessBaseListener<Bitmap> bitmapCallBack, String remotePath, AuthenticationInterface tokenConnection) {
        if (tokenConnection == null) throw new IllegalArgumentException("tokenconnection is not allowed to be null");

        final CleaningCommandRequestBitmap bitmapExecuter = new CleaningCommandRequestBitmap(tokenConnection, remotePath);
        CommandExecutor<Bitmap> commandExecutor = new CommandExecutor<Bitmap>(bitmapExecuter);
        // runs the command in a separate thread
        commandExecutor.startAsync(bitmapCallBack);

        CommandCallBean commandCallBean = new CommandCallBean(commandExecutor);

        return commandCallBean;
    }

    /**
     * Stops a call started by any CommandExecutor-based method of this class by closing its
     * executor; a null handle does nothing.
     */
    public static void killCall(CommandCallBean commandCallBean) {
        if (commandCallBean != null) {
            if (Globals.DEBUG_MODE) Log.d(LOG_TAG, "call was killed");
            CommandExecutor<? extends Object> commandExecutor = commandCallBean.getCommandExecutor();
            // The wildcard type lets this one method close executors typed on Boolean, Bitmap or
            // BeanCloudTransferReport alike.
            commandExecutor.cleanAndClose();
        }
    }

    /**
     * Sends a feedback message to the backend.
     */
    public static BusinessCall putFeedback(BusinessServiceListener executer, String name, String email, String message, AuthenticationInterface tokenConnection) {
        // Checked before the helper is touched, so a null token queues nothing.
        if (tokenConnection == null) throw new IllegalArgumentException("tokenconnection is not allowed to be null");

        final ServiceHelper serviceHelper = ServiceHelper.getInstance();
        final ServiceCommand feedbackCommand = new CommandPutFeedback(tokenConnection, name, email, message);
        // Command and listener are queued together, then execute() is called; the BusinessCall
        // below only wraps the command, which is all servicekillCall and unregisterCall need to
        // find it again.
        serviceHelper.addRequest(feedbackCommand, executer, true);
        serviceHelper.execute();

        BusinessCall putFeedbackCall = new BusinessCall(feedbackCommand);
        return putFeedbackCall;
    }

    /**
     * Counterpart of killCall for ServiceHelper-based calls: it aborts the wrapped ServiceCommand
     * through the static helper, and a null call does nothing.
     */
    public static void servicekillCall(BusinessCall businessCall) {
        if (businessCall != null) {
            ServiceCommand serviceCommand = businessCall.getServiceCommand();
            serviceHelper.abort(serviceCommand);
        }
    }

    /**
     * Unhides every deliverable in hiddenDeliverableList through one command, with per-item
     * feedback on businessBasePerIteamConnection and overall progress on progressCallback, which
     * also becomes the executor's listener.
     */
    public static CommandCallBean unhideDeliverable(final List<BeanDeliverable> hiddenDeliverableList, BusinessBaseItemProgressListener<Boolean> businessBasePerIteamConnection, BusinessBaseProgressListener<Boolean> progressCallback, AuthenticationInterface tokenConnection) {
        CleaningCommandPutUnhideDeliverable contentExecuter = new CleaningCommandPutUnhideDeliverable(hiddenDeliverableList, businessBasePerIteamConnection, progressCallback, tokenConnection);

        CommandExecutor<Boolean> commandExecutor = new CommandExecutor<Boolean>(contentExecuter);
        // runs the command in a separate thread
        commandExecutor.startAsync(progressCallback);

        CommandCallBean commandCallBean = new CommandCallBean(commandExecutor);

        return commandCallBean;
    }

    /**
     * Report variant of unhideDeliverable; progressCallback receives a BeanCloudTransferReport
     * instead of a Boolean, mirroring downloadContentListWithReport.
     */
    public static CommandCallBean unhideDeliverableWithReport(final List<BeanDeliverable> hiddenDeliverableList, BusinessBaseItemProgressListener<Boolean> businessBasePerIteamConnection, BusinessBaseProgressListener<BeanCloudTransferReport> progressCallback, AuthenticationInterface tokenConnection) {
        CleaningCommandPutUnhideDeliverableWithReport contentExecuter = new CleaningCommandPutUnhideDeliverableWithReport(hiddenDeliverableList, businessBasePerIteamConnection, progressCallback, tokenConnection);

        CommandExecutor<BeanCloudTransferReport> commandExecutor = new CommandExecutor<BeanCloudTransferReport>(contentExecuter);
        // runs the command in a separate thread
        commandExecutor.startAsync(progressCallback);

        CommandCallBean commandCallBean = new CommandCallBean(commandExecutor);

        return commandCallBean;
    }

    /**
     * Unregisters a Listener using a ServiceCommand
     */
    public static void unregisterCall(BusinessCall businessCall) {
        // There is no null check here, so a null businessCall throws NullPointerException, unlike
        // in servicekillCall. This method calls unregister rather than abort, so it does not
        // itself abort the command.
        ServiceCommand serviceCommand = businessCall.getServiceCommand();
        serviceHelper.unregister(serviceCommand);
    }

    /**
     * Update Cover
     */
    public static BusinessCall updateDeliverableCover(BusinessServiceListener executer, BeanDeliverable deliverable, boolean updateOnServer, Bitmap coverBitmap, AuthenticationInterface tokenConnection) {
        // Bitmap overload: the cover is an in-memory image, passed to the command together with
        // updateOnServer. A literal null for the cover does not compile, because it matches both
        // this and the String overload; casting it picks one.
        if (tokenConnection == null) throw new IllegalArgumentException("tokenconnection is not allowed to be null");

        final ServiceHelper serviceHelper = ServiceHelper.getInstance();
        final ServiceCommand coverCommand = new CommandUpdateDeliverableCover(tokenConnection, deliverable, coverBitmap, updateOnServer);
        serviceHelper.addRequest(coverCommand, executer, true);
        serviceHelper.execute();

        BusinessCall putCover = new BusinessCall(coverCommand);
        return putCover;
    }

    /**
     * Update Cover
     */
    public static BusinessCall updateDeliverableCover(BusinessServiceListener executer, BeanDeliverable deliverable, boolean updateOnServer, String coverPath, AuthenticationInterface tokenConnection) {
        // Path overload: the cover is named by coverPath instead of a Bitmap; otherwise it queues
        // the same command type in the same way.
        if (tokenConnection == null) throw new IllegalArgumentException("tokenconnection is not allowed to be null");

        final ServiceHelper serviceHelper = ServiceHelper.getInstance();
        final ServiceCommand coverCommand = new CommandUpdateDeliverableCover(tokenConnection, deliverable, coverPath, updateOnServer);
        serviceHelper.addRequest(coverCommand, executer, true);
        serviceHelper.execute();

        BusinessCall putCover = new BusinessCall(coverCommand);
        return putCover;
    }

    /**
     * Upload a deliverable
     */
    public static BusinessCall uploadContent(BeanDeliverable beanDeliverable, BusinessProgressListener executer, AuthenticationInterface tokenConnection) {
        // The null token is rejected before the debug log, so a refused call writes no log line.
        if (tokenConnection == null) throw new IllegalArgumentException("tokenconnection is not allowed to be null");

        if (Globals.DEBUG_MODE) {
            Log.d(LOG_TAG, "uploadContent");
        }
        final ServiceHelper serviceHelper = ServiceHelper.getInstance();
        // executer is handed to the command and is also registered as the listener for the queued
        // request, so one object fills both roles.
        final ServiceCommand deliverableCommand = new CommandUploadFile(tokenConnection, beanDeliverable, executer);
        serviceHelper.addRequest(deliverableCommand, executer, true);
        serviceHelper.execute();

        BusinessCall uploadContentCall = new BusinessCall(deliverableCommand);
        return uploadContentCall;
    }

    /**
     * Uploads a Deliverable List.
     *
     * @param beanDeliverableList            List of deliverables to be uploaded
     * @param businessBasePerIteamConnection interface for feedback per item.
     * @param progressCallback               interface for feedback about progress on cloud upload.
     * @param tokenConnection                credentials.
     * @return CommandCallBean for later aborting purpose.
     */
    public static CommandCallBean uploadContentList(final List<BeanDeliverable> beanDeliverableList, BusinessBaseItemProgressListener<Boolean> businessBasePerIteamConnection, BusinessBaseProgressListener<Boolean> progressCallback, AuthenticationInterface tokenConnection) {
        // One command uploads the whole list; the returned handle is built right after startAsync,
        // as in the download methods.
        final CleaningCommandUploadContentList contentExecuter = new CleaningCommandUploadContentList(beanDeliverableList, businessBasePerIteamConnection, progressCallback, tokenConnection);
        CommandExecutor<Boolean> commandExecutor = new CommandExecutor<Boolean>(contentExecuter);
        commandExecutor.startAsync(progressCallback);

        return new CommandCallBean(commandExecutor);
    }

    /**
     * Uploads a Deliverable List. Reports the result as a BeanCloudTransferReport.
     *
     * @param beanDeliverableList            List of deliverables to be uploaded
     * @param businessBasePerIteamConnection interface for feedback per item.
     * @param progressCallback               interface for feedback about progress on cloud upload.
     * @param tokenConnection                credentials.
     * @return CommandCallBean for later aborting purpose.
     */
    public static CommandCallBean uploadContentListWithReport(final List<BeanDeliverable> beanDeliverableList, BusinessBaseItemProgressListener<Boolean> businessBasePerIteamConnection, BusinessBaseProgressListener<BeanCloudTransferReport> progressCallback, AuthenticationInterface tokenConnection) {
        // Report variant of uploadContentList, with progressCallback typed on
        // BeanCloudTransferReport; everything else matches the Boolean version.
        final CleaningCommandUploadContentListWithReport contentExecuter = new CleaningCommandUploadContentListWithReport(beanDeliverableList, businessBasePerIteamConnection, progressCallback, tokenConnection);
        CommandExecutor<BeanCloudTransferReport> commandExecutor = new CommandExecutor<BeanCloudTransferReport>(contentExecuter);
        commandExecutor.startAsync(progressCallback);

        return new CommandCallBean(commandExecutor);
    }
}
