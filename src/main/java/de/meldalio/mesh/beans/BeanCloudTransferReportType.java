/*
 * Kinds of cloud operation a transfer report can describe.
 */
package de.meldalio.mesh.beans;

public enum BeanCloudTransferReportType
{
    Download, Upload, Delete, Recover;
}
