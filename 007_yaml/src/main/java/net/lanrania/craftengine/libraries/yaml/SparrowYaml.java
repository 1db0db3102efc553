package net.lanrania.craftengine.libraries.yaml;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Optional;

import net.lanrania.craftengine.libraries.yaml.engine.ExtendedConstructor;
import net.lanrania.craftengine.libraries.yaml.serializer.NodeSerializers;

import org.snakeyaml.engine.v2.api.Dump;
import org.snakeyaml.engine.v2.api.DumpSettings;
import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.api.StreamDataWriter;
import org.snakeyaml.engine.v2.api.lowlevel.Compose;
import org.snakeyaml.engine.v2.common.FlowStyle;
import org.snakeyaml.engine.v2.nodes.MappingNode;
import org.snakeyaml.engine.v2.nodes.Node;
import org.snakeyaml.engine.v2.representer.StandardRepresenter;

/**
 * Loads and writes YAML documents with their comments, and holds the settings, the representer and
 * the serializers they share.
 */
public class SparrowYaml {
    private final LoadSettings loadSettings = LoadSettings.builder().setParseComments(true).build();
    private final DumpSettings dumpSettings = DumpSettings.builder().setDumpComments(true).setDefaultFlowStyle(FlowStyle.BLOCK).build();
    private final StandardRepresenter representer = new StandardRepresenter(dumpSettings);
    private final NodeSerializers serializers = new NodeSerializers();

    public YamlDocument load(Path path) throws IOException {
        try (Reader reader = Files.newBufferedReader(path)) {
            return load(reader);
        }
    }

    /**
     * An empty stream gives an empty document; the root must be a mapping.
     */
    public YamlDocument load(Reader reader) {
        Optional<Node> rootNode = new Compose(loadSettings).composeReader(reader);
        if (rootNode.isEmpty()) {
            return createDocument();
        }
        ExtendedConstructor constructor = new ExtendedConstructor(loadSettings);
        try {
            constructor.constructSingleDocument(rootNode);
            return new YamlDocument(this, (MappingNode) rootNode.get(), constructor);
        } finally {
            constructor.clear();
        }
    }

    public YamlDocument createDocument() {
        return new YamlDocument(this, (MappingNode) representer.represent(new LinkedHashMap<>()), null);
    }

    public void backupFile(Path source, Path backup) throws IOException {
        Path parent = backup.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Files.copy(source, backup, StandardCopyOption.REPLACE_EXISTING);
    }

    String dump(Node node) {
        StringBuilder text = new StringBuilder();
        new Dump(dumpSettings).dumpNode(node, new StreamDataWriter() {
            @Override
            public void write(String str) {
                text.append(str);
            }

            @Override
            public void write(String str, int off, int len) {
                text.append(str, off, off + len);
            }
        });
        return text.toString();
    }

    public StandardRepresenter standardRepresenter() {
        return representer;
    }

    public LoadSettings loadSettings() {
        return loadSettings;
    }

    public NodeSerializers serializers() {
        return serializers;
    }
}
