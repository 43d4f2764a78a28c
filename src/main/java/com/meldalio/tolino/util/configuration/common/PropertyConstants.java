package com.meldalio.tolino.util.configuration.common;

/**
 * This interface is used to ensure that two values
 * are always be present when loading the properties 
 * from the application package.
 *
 */
public interface PropertyConstants {
    /**
     * This method is used to check if the mandatory partner
     * property is present in the load properties.
     * @return true if the property is present else false
     * if the property is missing.
     */
    boolean isMandatoryPartner();

    /**
     * This method is used to check if the mandatory tolino
     * property is present in the load properties.
     * @return true if the property is present else false
     * if the property is missing.
     */
    boolean isMandatoryTolino();
}
