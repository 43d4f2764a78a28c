/*
 * Static entry points that build an application-initialisation command, queue it with the shared
 * ServiceHelper together with the caller's listener, start execution, and return a BusinessCall
 * holding that same command object. The two overloads follow the same steps and differ only in
 * whether a client type is also handed to the command's constructor.
 */
package de.meldalio.mesh.business.command;

import com.meldalio.commons.interfaces.BusinessServiceListener;

import de.meldalio.mesh.business.command.backend.CommandInitializeApplication;
import de.meldalio.mesh.business.executer.ServiceHelper;

public final class CommandFacade {

  public static BusinessCall initializeApplicationWithMesh(BusinessServiceListener serviceListener, boolean cleanRecommendationData) {
    ServiceHelper sh = ServiceHelper.getInstance();
    CommandInitializeApplication commandInitLib = new CommandInitializeApplication( cleanRecommendationData );
    sh.addRequest(commandInitLib, serviceListener, true);
    sh.execute();
    return new BusinessCall(commandInitLib);
  }
  
  
  public static BusinessCall initializeApplicationWithMesh(BusinessServiceListener serviceListener,String clientType, boolean cleanRecommendationData) {
    ServiceHelper sh = ServiceHelper.getInstance();
    CommandInitializeApplication commandInitLib = new CommandInitializeApplication( clientType, cleanRecommendationData );
    sh.addRequest(commandInitLib, serviceListener, true);
    sh.execute();
    return new BusinessCall(commandInitLib);
  }

}
