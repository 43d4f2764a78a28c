/*
 * Collects the outcome of one cloud transfer of a fixed kind. Delivered items go to a success list
 * and failures to a failure list, alongside a boolean flag set through setSDcarIssue.
 */
package de.meldalio.mesh.beans;

import java.util.ArrayList;
import java.util.List;

public class BeanCloudTransferReport
{

    private final BeanCloudTransferReportType type;

    private boolean isSDcarIssue;

    private final List<BeanDeliverable> successfulList = new ArrayList<BeanDeliverable>();

    private final List<BeanTransferFailedContainer> failedList =
        new ArrayList<BeanTransferFailedContainer>();

    /**
     * The type cannot change after construction, and a null type is stored as given.
     */
    public BeanCloudTransferReport(final BeanCloudTransferReportType type)
    {
        this.type = type;
    }

    public BeanCloudTransferReportType getType()
    {
        return this.type;
    }

    public boolean isSDcarIssue()
    {
        return this.isSDcarIssue;
    }

    public void setSDcarIssue(final boolean isSDcardIssue)
    {
        this.isSDcarIssue = isSDcardIssue;
    }

    public void addFailed(final BeanTransferFailedContainer failedEntry)
    {
        this.failedList.add(failedEntry);
    }

    public void addSuccessful(final BeanDeliverable successfulEntry)
    {
        this.successfulList.add(successfulEntry);
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this report; both lists start
     * empty and, being ArrayLists, accept null entries.
     */
    public List<BeanTransferFailedContainer> getFailedList()
    {
        return this.failedList;
    }

    public List<BeanDeliverable> getSuccessfulList()
    {
        return this.successfulList;
    }
}
