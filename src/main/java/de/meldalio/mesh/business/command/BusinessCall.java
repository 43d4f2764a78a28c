/*
 * Wraps the ServiceCommand that a facade call queued, so the caller keeps a handle on the started
 * request.
 */
package de.meldalio.mesh.business.command;

import com.meldalio.commons.commands.ServiceCommand;

public class BusinessCall {

  private ServiceCommand          serviceCommand           = null;

  public BusinessCall(ServiceCommand serviceCommand) {
    this.serviceCommand = serviceCommand;
  }

  public ServiceCommand getServiceCommand() {
    return serviceCommand;
  }
}
