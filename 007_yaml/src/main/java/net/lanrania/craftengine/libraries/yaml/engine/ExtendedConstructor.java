package net.lanrania.craftengine.libraries.yaml.engine;

import java.util.IdentityHashMap;
import java.util.Map;

import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.constructor.StandardConstructor;
import org.snakeyaml.engine.v2.nodes.Node;

/**
 * A constructor that keeps the value it built for every node, since the base class forgets them
 * once construction ends.
 */
public class ExtendedConstructor extends StandardConstructor {
    private final Map<Node, Object> constructed = new IdentityHashMap<>();

    public ExtendedConstructor(LoadSettings settings) {
        super(settings);
    }

    @Override
    protected Object constructObjectNoCheck(Node node) {
        Object value = super.constructObjectNoCheck(node);
        constructed.put(node, value);
        return value;
    }

    public Object getConstructed(Node node) {
        return constructed.get(node);
    }

    public void clear() {
        constructed.clear();
    }
}
