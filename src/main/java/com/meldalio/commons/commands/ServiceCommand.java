/*
 * Backend command contract: execute, a non-null unique identifier, and cleanup.
 */
package com.meldalio.commons.commands;

import com.meldalio.annotations.NonNull;
import com.meldalio.commons.exceptions.BackendException;

public interface ServiceCommand {

  void execute() throws BackendException;

  @NonNull
  String getUniqueIdentifier();

  void cleanupAndClose();

}
