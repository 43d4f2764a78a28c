package com.meldalio.tolino.util.configuration.common;

/**
 * This interface is used by several classes to have
 * all the relevant information for making a http/https
 * connection to the mesh host.
 *
 */
public interface ConnectionInformation {

	/**
	 * A null or empty value leaves CommunicationProperties uninitialised and makes initEnvironment
	 * return false.
	 */
	String getUrlMeshHost();
	String getMandatorId();
	String getUniqueDeviceId();
	String getClientType();
	String getHardwareType();
    String getHardwareName();
}
