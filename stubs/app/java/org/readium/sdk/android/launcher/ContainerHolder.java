package org.readium.sdk.android.launcher;

import java.util.HashMap;
import java.util.Map;

import org.readium.sdk.android.Container;

/**
 * Stand-in for the Readium launcher's container registry (not available here): keeps opened
 * containers under an id so that an activity can hand the id on in its intent extras.
 */
public class ContainerHolder {

    private static final ContainerHolder INSTANCE = new ContainerHolder();

    private final Map<Long, Container> containers = new HashMap<Long, Container>();

    public static ContainerHolder getInstance() {
        return INSTANCE;
    }

    public synchronized Container get(long id) {
        return containers.get(id);
    }

    public synchronized void put(long id, Container container) {
        containers.put(id, container);
    }
}
