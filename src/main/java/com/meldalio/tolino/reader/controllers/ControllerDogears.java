/*
 * Keeps a book's dogears (page bookmarks) in step across the deliverable bean, a local list of
 * position strings, the database and any registered listeners. The constructors and
 * updateDeliverable take the deliverable, seed a running dogear number from DataFacade and copy
 * each dogear's position into the local list. Adds and deletes change the deliverable, the local
 * list and the database, in that order, and then notify listeners, all under monitorDogears. Range
 * queries turn each stored position string back into a Location with LocationFactory, test it with
 * LocationHelper and release it again. They need the document controller, so an instance built
 * without one reports no dogears in any range.
 */
package com.meldalio.tolino.reader.controllers;

import com.meldalio.annotations.GuardedBy;

import de.meldalio.epub.dom.LocationFactory;
import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.epub.dom.rmsdk.util.LocationHelper;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDogear;

import java.util.ArrayList;
import java.util.List;

public class ControllerDogears {
    private static final String LOG_TAG = ControllerDogears.class.getSimpleName();

    /**
     * Only the two-argument constructor sets this. While it is null, deleteAllDogearsBetween does
     * nothing and both existence checks return false.
     */
    private ControllerEpubViewerDocument documentControl = null;
    /**
     * Position strings that mirror the deliverable's dogears. It stays null until copyDogears
     * finds a list or addDogear creates one.
     */
    private List<String> dogears = null;
    /**
     * Running number passed with each new dogear. It is read from DataFacade for the current
     * deliverable and increased by one before every add attempt.
     */
    private int         dogearCount;

    public interface DogearControlEventListener {
        void onDogearAdded(BeanDogear dogear);
        void onDogearRemoved(BeanDogear dogear);
    }

    private ArrayList<DogearControlEventListener> mListeners = new ArrayList<>();
    /**
     * Lock shared by every method that reads or changes the dogear lists. Java monitors are
     * reentrant, so a locked method can call another locked one.
     */
    private Object monitorDogears = new Object();
    private BeanDeliverable deliverable;

    public ControllerDogears(BeanDeliverable deliverable, ControllerEpubViewerDocument documentControl) {
        if (null == deliverable || null == documentControl) {
            throw new IllegalArgumentException("deliverable or document was null!");
        }

        this.documentControl = documentControl;
        this.deliverable = deliverable;


        this.dogearCount = DataFacade.getDogearIndex(deliverable.getDeliverableId());

        // This runs last because copyDogears reads this.deliverable, which must already be set.
        copyDogears();
    }

    public ControllerDogears(BeanDeliverable deliverable) {
        if (null == deliverable) {
            throw new IllegalArgumentException("deliverable or document was null!");
        }

        this.deliverable = deliverable;
        this.dogearCount = DataFacade.getDogearIndex(deliverable.getDeliverableId());

        copyDogears();
    }

    public void updateDeliverable(BeanDeliverable deliverable) {
        if (null == deliverable) {
            throw new IllegalArgumentException("deliverable or document was null!");
        }

        this.deliverable = deliverable;


        this.dogearCount = DataFacade.getDogearIndex(deliverable.getDeliverableId());

        copyDogears();
    }

    /**
     * If the deliverable returns no list, the old position list is kept as it is. That list is
     * null right after construction and is the previous book's list after updateDeliverable.
     */
    private void copyDogears() {
        final List<BeanDogear> deliverableDogears = this.deliverable.getDogears();

        if (deliverableDogears != null) {
            this.dogears = new ArrayList<>(deliverableDogears.size());

            for(final BeanDogear dogear: deliverableDogears) {
                this.dogears.add(dogear.getPosition());
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        documentControl = null;
        super.finalize();
    }

    @GuardedBy(guard = "monitorDogears")
    public BeanDogear addDogear(Location dogearLocation, String name) {
        if (null != deliverable && null != dogearLocation) {
            // The number is taken outside the lock and before the deliverable accepts the dogear.
            // A rejected add therefore still uses up a number.
            ++dogearCount;

            synchronized (monitorDogears) {
                // This serialized position is the key used everywhere else: the deliverable, the
                // local list and deleteDogear(String) all match dogears by this string.
                String dogearPosition = dogearLocation.toString();

                BeanDogear dogear = deliverable.addDogearWithPosition(dogearPosition, dogearCount, name);

                if (dogear != null) {
                    if (this.dogears == null) {
                        this.dogears = new ArrayList<>();
                    }
                    this.dogears.add(dogearPosition);

                    // The database row is written only after the deliverable has accepted the
                    // dogear. The returned key is stored on the bean so later updates refer to
                    // that row.
                    long dogearKey = DataFacade.addDogearToDatabase(dogear);
                    dogear.setPrimaryKey(dogearKey);

                    notifyListenersForAdd(dogear);
                }

                return dogear;
            }
        }

        return null;
    }

    @GuardedBy(guard = "monitorDogears")
    public boolean changeDogearName(BeanDogear changedDogear, String newName) {
        if (null != deliverable && null != dogears) {
            synchronized (monitorDogears) {
                // indexOf matches by equals, so changedDogear may be a different but equal
                // instance from the one the deliverable holds.
                int index = deliverable.getDogears().indexOf(changedDogear);

                if (index != -1) {
                    changedDogear.setName(newName);

                    DataFacade.updateDogear(changedDogear);

                    // The stored instance is renamed as well, so the deliverable's list shows the
                    // new name even when the caller passed a copy.
                    BeanDogear oldDogear = deliverable.getDogears().get(index);
                    oldDogear.setName(newName);

                    return true;
                }
            }
        }

        return false;
    }

    @GuardedBy(guard = "monitorDogears")
    public void deleteAllDogearsBetween(Location startLoc, Location endLoc) {
        synchronized (monitorDogears) {
            if (dogears != null && documentControl != null) {
                // Matches are collected first and deleted afterwards. deleteDogear(String) removes
                // entries from dogears, and doing that while the loop runs over it would throw
                // ConcurrentModificationException.
                List<String> dogearsToRemove = new ArrayList<>(dogears.size());

                for (String dogearLoc : dogears) {
                    Location dogearLocation = LocationFactory.createLocationFromBookmark(dogearLoc);

                    if (null != dogearLocation) {
                        if (LocationHelper.isLocationBetween(startLoc, endLoc, dogearLocation)) {
                            // The re-serialized Location string is what gets deleted, not the
                            // stored string that was parsed.
                            dogearsToRemove.add(dogearLocation.toString());
                        }

                        // Each Location built from a bookmark string is released right after the
                        // comparison, whether it matched or not.
                        dogearLocation.release();
                    }
                }

                for (String loc : dogearsToRemove) {
                    // This nested call takes monitorDogears again, which works because the current
                    // thread already holds it.
                    deleteDogear(loc);
                }
            }
        }
    }

    @GuardedBy(guard = "monitorDogears")
    public void deleteDogear(BeanDogear dogear) {
        if (deliverable != null) {
            synchronized (monitorDogears) {
                this.deliverable.removeDogear(dogear);
                this.dogears.remove(dogear.getPosition());

                final String position = dogear.getPosition();
                final String deliverableId = this.deliverable.getDeliverableId();

                // Rows are deleted by position and deliverable id, not by the bean's primary key.
                DataFacade.deleteDogearsFromDb(position, deliverableId);

                notifyListenersForRemove(dogear);
            }
        }
    }

    @GuardedBy(guard = "monitorDogears")
    public void deleteDogear(Location dogearLocation) {
        if (dogearLocation != null) {
            final String locStr = dogearLocation.toString();
            deleteDogear(locStr);
        }
    }

    public void deleteDogear(String locationString) {
        if (deliverable != null) {
            synchronized (monitorDogears) {
                final String deliverableId = this.deliverable.getDeliverableId();
                // The database delete below runs even when the deliverable held no dogear at this
                // position. Only the listener call depends on a match.
                final BeanDogear dogear = this.deliverable.removeDogearByPosition(locationString);

                DataFacade.deleteDogearsFromDb(locationString, deliverableId);

                this.dogears.remove(locationString);

                if (null != dogear) {
                    notifyListenersForRemove(dogear);
                }
            }
        }
    }

    @GuardedBy(guard = "monitorDogears")
    public boolean existsDogearBetween(Location startLoc, Location endLoc) {
        boolean dogearFound = false;

        synchronized (monitorDogears) {
            if (null != deliverable && null != deliverable.getDogears() && documentControl != null && documentControl.isDocumentOpen()) {
                for (String dogearLocationString : dogears) {
                    Location dogearLocation = LocationFactory.createLocationFromBookmark(dogearLocationString);

                    if (null != dogearLocation) {
                        // dogearFound is overwritten on each pass, so the loop must stop at the
                        // first hit. Otherwise a later miss would reset it to false.
                        dogearFound = LocationHelper.isLocationBetween(startLoc, endLoc, dogearLocation);
                        dogearLocation.release();
                    }

                    if (dogearFound) {
                        break;
                    }
                }
            }

            return dogearFound;
        }
    }

    public boolean existsDogearOnCurrentPage() {
        boolean dogearFound = false;

        if (documentControl != null) {
            // The visible page is the range from the renderer's screen beginning to its screen
            // end. Each bound is released after use, and the start is released even if the end is
            // null.
            Location startLoc = documentControl.getRMRenderer().getScreenBeginning();

            if (startLoc != null) {
                Location endLoc = documentControl.getRMRenderer().getScreenEnd();
                if (endLoc != null) {
                    dogearFound = existsDogearBetween(startLoc, endLoc);
                    endLoc.release();
                }

                startLoc.release();
            }
        }

        return dogearFound;
    }

    @GuardedBy(guard = "monitorDogears")
    public List<BeanDogear> getDogears() {
        synchronized (monitorDogears) {
            return deliverable == null ? null : deliverable.getDogears();
        }
    }

    private void notifyListenersForAdd(BeanDogear dogear) {
        // Listeners run on the calling thread. For adds and deletes this happens while
        // monitorDogears is held.
        for (DogearControlEventListener listener : mListeners) {
            listener.onDogearAdded(dogear);
        }
    }

    private void notifyListenersForRemove(BeanDogear dogear) {
        for (DogearControlEventListener listener : mListeners) {
            listener.onDogearRemoved(dogear);
        }
    }

    public void addEventListener(DogearControlEventListener listener) {
        mListeners.add(listener);
    }

    public void removeEventListener(DogearControlEventListener listener) {
        mListeners.remove(listener);
    }

}
