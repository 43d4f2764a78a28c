/*
 * Keeps a playlist in two orders, insertion order and a shuffled copy, with a flag choosing which
 * one getList, get and indexOf read. Size and emptiness always come from the original list, and
 * the shuffled copy is rebuilt from it by addAll and shuffle.
 */
package de.meldalio.tolino.audio.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShuffleList<T> {

    private ArrayList<T> shuffledList;
    private ArrayList<T> originalList;
    private boolean shuffleEnabled;

    public ShuffleList() {
        this(null);
    }

    public ShuffleList(List<T> list) {
        if (list == null) {
            originalList = new ArrayList<T>();
        } else {
            originalList = new ArrayList<T>(list);
        }
        shuffle();
    }

    public void shuffle() {
        // A fresh copy each time, so shuffling never reorders the original list.
        shuffledList = (ArrayList<T>) originalList.clone();
        Collections.shuffle(shuffledList);
    }

    public void setShuffleEnabled(boolean shuffleEnabled) {
        this.shuffleEnabled = shuffleEnabled;
    }

    public ArrayList<T> getList() {
        return (shuffleEnabled ? shuffledList : originalList);
    }

    public T get(int index) {
        return getList().get(index);
    }

    public void clear() {
        originalList.clear();
        shuffledList.clear();
    }

    public int size() {
        return originalList.size();
    }

    /**
     * Takes out every occurrence from both lists, since each remove call deletes only the first
     * match.
     */
    public void removeAll(T item) {
        while (shuffledList.remove(item)) {
        }

        while (originalList.remove(item)) {
        }

    }

    public boolean isEmpty() {
        return originalList.isEmpty();
    }

    public void addAll(List<T> list) {
        originalList.addAll(list);
        shuffle();
    }

    public int indexOf(T track) {
        return getList().indexOf(track);
    }
}
