package net.lanrania.craftengine.core.pack.obfuscation;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.lanrania.craftengine.core.plugin.logger.Debugger;
import net.lanrania.craftengine.core.util.CharacterUtils;
import net.lanrania.craftengine.core.util.FileUtils;
import net.lanrania.craftengine.core.util.Key;
import net.lanrania.craftengine.core.util.Pair;

import org.jetbrains.annotations.NotNull;

/**
 * The visitor keeps no state of its own beyond the references it receives, so one instance can
 * serve a whole walk. Everything it learns lands in the caller's collections or passes through the
 * context's methods.
 */
class ResourcePackVisitor extends SimpleFileVisitor<Path> {
    /**
     * Namespace given to every key built from a visited path, whatever directory the file sits in.
     */
    final String namespace;
    /**
     * Visited paths are relativized against this root to form key values, so it must be an
     * ancestor of every visited file.
     */
    final Path rootPath;
    /**
     * Directory under which remapped files are placed. Each output location is then relativized
     * against the context's basePath before it is recorded.
     */
    final Path outputPath;
    /**
     * Futures that each complete with a pair of (output path relative to basePath, file bytes).
     * The visitor only appends; completing, joining and writing them happens elsewhere.
     */
    final List<CompletableFuture<Pair<String, byte[]>>> pendingFiles;
    /**
     * Decoded textures whose key came from mapImageKey, stored with the mapped key's minimal
     * string form.
     */
    final List<TextureEntry> images;
    /**
     * Decoded textures whose key came from mapBatchKey, collected apart from images so the two
     * groups can be handled separately.
     */
    final List<TextureEntry> imageBatch;
    /**
     * Stream handed to processMeta for every metadata file. It is shared with the caller, so
     * writes from successive files append in visit order.
     */
    final CountingOutputStream output;
    /**
     * Receives entries through the this.results::add callback passed to processMeta.
     */
    final List<EntryMetadata> results;
    /**
     * Told the parent directory of each metadata output path, after that file was processed
     * without error.
     */
    final Consumer<Path> directoryConsumer;
    /**
     * Gets every PNG and .mcmeta path the visitor handles, whether or not a mapping was found.
     */
    final Set<Path> unmatchedPaths;
    /**
     * Supplies mappings, config, basePath and the readAsync, readMeta and processMeta helpers used
     * by every branch below.
     */
    final PackObfuscator obfuscationContext;

    /**
     * Collections are stored as given rather than copied, so the caller sees every addition as it
     * happens. Each list and the set must therefore accept add.
     */
    ResourcePackVisitor(PackObfuscator obfuscationContext, String namespace, Path rootPath, Path outputPath,
            List<CompletableFuture<Pair<String, byte[]>>> encodedData, List<TextureEntry> textureList,
            List<TextureEntry> texturebuffer, CountingOutputStream output,
            List<EntryMetadata> resultsRef, Consumer<Path> consumerRef,
            Set<Path> unmappedRef) {
        // Assignment order does not matter here; no field is read during construction.
        this.obfuscationContext = obfuscationContext;
        this.namespace = namespace;
        this.rootPath = rootPath;
        this.outputPath = outputPath;
        this.pendingFiles = encodedData;
        this.images = textureList;
        this.imageBatch = texturebuffer;
        this.output = output;
        this.results = resultsRef;
        this.directoryConsumer = consumerRef;
        this.unmatchedPaths = unmappedRef;
    }

    /**
     * Files.walkFileTree calls this for each non-directory entry. It only forwards to visitPath
     * with a fixed seed, which steers both the derived keys and every decode lookup.
     */
    @Override
    public @NotNull FileVisitResult visitFile(@NotNull Path file, @NotNull BasicFileAttributes attrs) throws IOException {
        // The seed is the XOR of two literals and is fixed for all files. Changing it changes the
        // index that each decode call computes from (int) seed.
        return this.visitPath(file, 0x5cd6e79b1feeL ^ 0x18d1f62f95e3L, attrs);
    }

    /**
     * Splits the seed into keys for the helper calls, then picks the branch by file type. It
     * always returns CONTINUE and reports failure only by throwing, which ends the walk.
     */
    public @NotNull FileVisitResult visitPath(@NotNull Path path, @NotNull long seed, @NotNull BasicFileAttributes attributes) throws IOException {
        // Key passed to every readAsync call in the PNG branch, so all PNG reads in one visit
        // share it.
        long readKey = seed ^ 0x34ad9a3542d1L;
        // Seed for readMeta, cut into three pieces. In the .mcmeta branch they are passed as two
        // shorts and an int.
        long metaSeed = seed ^ 0x32fc67fdd34eL;
        // Top 16 bits of the long. For a metaSeed of 0x0001_0002_00000003L this gives 1.
        int metaHigh = (int) (metaSeed >>> 48);
        // Shifting left 16 drops the top 16 bits and the unsigned shift right 48 keeps the next
        // 16, so the example above gives 2.
        int metaMid = (int) (metaSeed << 16 >>> 48);
        // Low 32 bits, so the same example gives 3. Together the three pieces cover all 64 bits of
        // metaSeed.
        int metaLow = (int) (metaSeed << 32 >>> 32);
        // Seed for processMeta, split into a 48-bit key and a 16-bit char.
        long processSeed = seed ^ 0x4af3d42359e9L;
        // The unsigned shift keeps the upper 48 bits. For a processSeed of 0x0000_0000_0005_0007L
        // this gives processKey 5.
        long processKey = processSeed >>> 16;
        // The low 16 bits become the char argument. For the same example this is 7.
        int processChar = (int) (processSeed << 48 >>> 48);
        // PNG branch. Up to four mappings are tried, and a file can be scheduled under more than
        // one output path if several of them match.
        if (FileUtils.isPngFile(path)) {
            // Backslashes are turned into slashes before the extension is stripped, so the same
            // file gives the same key on any OS. A file at root/a/b.png yields value a/b in
            // this.namespace.
            Key targetKey = Key.of(this.namespace, FileUtils.pathWithoutExtension(CharacterUtils.replaceBackslashWithSlash(this.rootPath.relativize(path).toString())));
            // Set by every branch that schedules output for this file. If none does, the file is
            // copied to its original relative location at the end of the branch.
            boolean processed = false;
            // The image mapping wins: mapBatchKey is consulted only when this returns null.
            Key resolvedKey = this.obfuscationContext.mappings.mapImageKey(targetKey);
            if (resolvedKey != null) {
                // Default when checkMetaFiles is 0: the file is copied byte for byte and never
                // decoded as an image.
                boolean copyDirectly = true;
                // When this check is on, a direct copy happens only if a sibling file exists whose
                // name is this file's name plus a decoded suffix. Without that sibling, the image
                // is decoded.
                if (this.obfuscationContext.config.checkMetaFiles != 0) {
                    // 存在同名附属文件时直接复制
                    Path screenPath = path.resolveSibling(path.getFileName().toString() + decode(-297004620 + -(char) -21858, 297135690 - (char) -584, (int) seed));
                    copyDirectly = Files.exists(screenPath);
                }
                if (copyDirectly) {
                    // Target is outputPath/<mapped namespace>/<decoded segment>/<mapped
                    // value><decoded suffix>. It is stored relative to basePath, the form every
                    // pending pair uses.
                    Path directPath = this.obfuscationContext.basePath.relativize(
                            this.outputPath
                                    .resolve(resolvedKey.namespace())
                                    .resolve(decode(-297004620 + -(char) -21859, -297004620 + -(char) -16618, (int) seed))
                                    .resolve(resolvedKey.value() + decode(-297004620 + -(char) -21857, 297004620 + (char) -24125, (int) seed)));

                    // readAsync declares IOException, so a failure to start the read is wrapped
                    // with the source path in the message. A failure after the read has started
                    // surfaces through the future instead.
                    try {
                        // Only the future is stored now. The lambda turns its bytes into a pair
                        // once the read completes, capturing directPath, which is effectively
                        // final.
                        this.pendingFiles.add(
                                this.obfuscationContext.readAsync(path, readKey)
                                        .thenApply((bytes) -> Pair.of(directPath.toString(), bytes))
                        );
                    } catch (IOException e) {
                        throw new ResourcePackGenerationException(decode(-297004620 + -(char) -21861, -297004620 + -(char) -2964, (int) seed) + path + "", e);
                    }
                } else {
                    // Opening the stream in try-with-resources closes it whether decoding
                    // succeeds, returns null or throws.
                    try (InputStream stream = Files.newInputStream(path)) {
                        // ImageIO.read returns null when no installed reader recognizes the data.
                        // That case falls to the raw-copy path below.
                        BufferedImage textureImage = ImageIO.read(stream);
                        // Only images with a standard raster type are collected. TYPE_CUSTOM
                        // images are copied as raw bytes like undecodable ones.
                        if (textureImage != null && textureImage.getType() != BufferedImage.TYPE_CUSTOM) {
                            // The key is stored as a minimal string, not a Key, paired with the
                            // decoded image.
                            this.images.add(new TextureEntry(textureImage, resolvedKey.asMinimalString()));
                        } else {
                            // Only the null case is logged. A TYPE_CUSTOM image is copied without
                            // a message.
                            if (textureImage == null) {
                                // The message is built in a supplier, so concatenation happens
                                // only if the debugger actually logs.
                                Debugger.RESOURCE_PACK.debug(() -> decode(-2063172870 + -(char) -4163, -2063172870 + -(char) -28402, (int) 124337071482430L) + path + "");
                            }
                            // Same raw-copy layout as in the branches below: namespace, one
                            // decoded segment, then the mapped value with a decoded suffix.
                            Path customImagePath = this.obfuscationContext.basePath
                                    .relativize(
                                            this.outputPath
                                                    .resolve(resolvedKey.namespace())
                                                    .resolve(decode(-297004620 + -(char) -21854, 297004620 + (char) -2692, (int) seed))
                                                    .resolve(resolvedKey.value() + decode(-297004620 + -(char) -21864, 297004620 + (char) -16701, (int) seed))
                                    );

                            // Same wrapping rule as the direct copy: an IOException from starting
                            // the read becomes a ResourcePackGenerationException naming the path.
                            try {
                                this.pendingFiles.add(
                                        this.obfuscationContext.readAsync(path, readKey)
                                                .thenApply((bytes) -> Pair.of(customImagePath.toString(), bytes))
                                );
                            } catch (IOException e) {
                                // The message is built from a decoded prefix followed by the
                                // source path.
                                throw new ResourcePackGenerationException(decode(-297004620 + -(char) -21848, -297004620 + -(char) -2631, (int) seed) + path + "", e);
                            }
                        }
                    } catch (IOException e) {
                        // Catches IOException from opening or reading the stream for decoding. The
                        // read failures above are already caught by their own inner handlers.
                        throw new ResourcePackGenerationException(decode(-297004620 + -(char) -21850, -297135690 - -(char) -3031, (int) seed) + path + "", e);
                    }
                }
                // Marked as handled on either path, whether queued as an image or copied as raw
                // bytes.
                processed = true;
            } else {
                // Reached only when mapImageKey gave null. The batch mapping follows the same
                // checks as the image branch.
                Key batchKey = this.obfuscationContext.mappings.mapBatchKey(targetKey);
                if (batchKey != null) {
                    // Same default as the image branch: with checkMetaFiles at 0, a batch match is
                    // always copied directly.
                    boolean copyDirectly = true;
                    // Sibling check as above. Only a missing sibling makes the file go through
                    // ImageIO.
                    if (this.obfuscationContext.config.checkMetaFiles != 0) {
                        // 存在同名附属文件时直接复制
                        Path screenPath = path.resolveSibling(path.getFileName().toString() + decode(-297004620 + -(char) -21855, -297004620 + -(char) -6641, (int) seed));
                        copyDirectly = Files.exists(screenPath);
                    }
                    if (copyDirectly) {
                        // Built from the same decoded arguments as the raw-copy path of both
                        // branches, under the batch key's namespace and value.
                        Path directPath = this.obfuscationContext.basePath.relativize(
                                this.outputPath
                                        .resolve(batchKey.namespace())
                                        .resolve(decode(-297004620 + -(char) -21854, 297004620 + (char) -2692, (int) seed))
                                        .resolve(batchKey.value() + decode(-297004620 + -(char) -21864, 297004620 + (char) -16701, (int) seed)));

                        // A failure to start the read aborts the walk through the wrapped
                        // exception.
                        try {
                            this.pendingFiles.add(
                                    this.obfuscationContext.readAsync(path, readKey)
                                            .thenApply((bytes) -> Pair.of(directPath.toString(), bytes))
                            );
                        } catch (IOException e) {
                            throw new ResourcePackGenerationException(decode(-297004620 + -(char) -21848, -297004620 + -(char) -2631, (int) seed) + path + "", e);
                        }
                    } else {
                        // Decoding path for batch matches, closed by try-with-resources as in the
                        // image branch.
                        try (InputStream stream = Files.newInputStream(path)) {
                            BufferedImage textureImage = ImageIO.read(stream);
                            if (textureImage != null && textureImage.getType() != BufferedImage.TYPE_CUSTOM) {
                                // Batch textures go to imageBatch instead of images, keeping the
                                // two groups apart for the caller.
                                this.imageBatch.add(new TextureEntry(textureImage, batchKey.asMinimalString()));
                            } else {
                                if (textureImage == null) {
                                    // Logs an undecodable batch texture lazily. The file is still
                                    // queued as raw bytes just below.
                                    Debugger.RESOURCE_PACK.debug(() -> decode(1790547270 + 25153, -1790547270 - -2931, (int) 136844457417367L) + path + "");
                                }
                                // Raw copy for batch textures that are null or TYPE_CUSTOM, placed
                                // the same way as a direct copy.
                                Path customImagePath = this.obfuscationContext.basePath
                                        .relativize(
                                                this.outputPath
                                                        .resolve(batchKey.namespace())
                                                        .resolve(decode(-297004620 + -(char) -21854, 297004620 + (char) -2692, (int) seed))
                                                        .resolve(batchKey.value() + decode(-297004620 + -(char) -21864, 297004620 + (char) -16701, (int) seed))
                                        );

                                // Same wrapping as the other readAsync calls.
                                try {
                                    this.pendingFiles.add(
                                            this.obfuscationContext.readAsync(path, readKey)
                                                    .thenApply((bytes) -> Pair.of(customImagePath.toString(), bytes))
                                    );
                                } catch (IOException e) {
                                    // Decoded prefix followed by the source path.
                                    throw new ResourcePackGenerationException(decode(-297004620 + -(char) -21848, -297004620 + -(char) -2631, (int) seed) + path + "", e);
                                }
                            }
                        } catch (IOException e) {
                            // Covers IOException from opening or decoding the file for batch
                            // handling.
                            throw new ResourcePackGenerationException(decode(-297004620 + -(char) -21850, -297135690 - -(char) -3031, (int) seed) + path + "", e);
                        }
                    }
                    // Set only inside a non-null batch match. With no image or batch mapping,
                    // processed stays false here.
                    processed = true;
                }
            }

            // Checked whatever happened above, so a file with both an image or batch mapping and a
            // copy mapping is scheduled twice, under two output paths.
            Key lookupKey = this.obfuscationContext.mappings.mapCopyKey(targetKey);
            if (lookupKey != null) {
                // Same layout as the raw copies above, under the copy key's namespace and value.
                Path mappedPath = this.obfuscationContext.basePath
                        .relativize(
                                this.outputPath
                                        .resolve(lookupKey.namespace())
                                        .resolve(decode(-297004620 + -(char) -21854, 297004620 + (char) -2692, (int) seed))
                                        .resolve(lookupKey.value() + decode(-297004620 + -(char) -21864, 297004620 + (char) -16701, (int) seed))
                        );

                // processed is set inside the try after add returns; on failure an exception is
                // thrown instead.
                try {
                    this.pendingFiles.add(
                            this.obfuscationContext.readAsync(path, readKey)
                                    .thenApply((bytes) -> Pair.of(mappedPath.toString(), bytes))
                    );
                    // Counts as handled, so the plain fallback copy at the end is skipped.
                    processed = true;
                } catch (IOException e) {
                    // Wrapped with a decoded prefix and the path, keeping the cause.
                    throw new ResourcePackGenerationException(decode(-297004620 + -(char) -21862, -297135690 - -(char) -2121, (int) seed) + path + "", e);
                }
            }

            // Recomputed here because the folder mapping needs the relative path's name elements,
            // not the slash-joined key string.
            Path relative = this.rootPath.relativize(path);
            // Path.startsWith(String) compares whole name elements, not a text prefix. The count
            // check guarantees getName(2) exists: x/y/z.png has three elements.
            boolean fallbackProcessed = relative.startsWith(decode(-297004620 + -(char) -21867, 297004620 + (char) -13369, (int) seed)) && relative.getNameCount() >= 3;

            // Despite its name, this flag only tells whether the folder mapping applies. Success
            // is recorded in processed.
            if (fallbackProcessed) {
                // Third name element of the relative path. For a/b/c/d.png this is "c".
                String modelName = relative.getName(2).toString();
                // The key value is the slash-joined relative path with a decoded piece followed by
                // modelName removed, then the extension stripped. It is paired with modelName for
                // the lookup.
                Pair<Key, String> textureContext = Pair.of(Key.of(this.namespace, FileUtils.pathWithoutExtension(CharacterUtils.replaceBackslashWithSlash(relative.toString())
                        .replace(decode(-297004620 + -(char) -21866, -297004620 + -(char) -8480, (int) seed) + modelName + "", ""))), modelName);
                // Returns a (key, folder) pair or null. Its right side becomes a directory level
                // in the output path.
                Pair<Key, String> cacheKey = this.obfuscationContext.mappings.mapFolderKey(textureContext);
                // With no folder mapping, nothing is scheduled here and processed keeps its
                // earlier value.
                if (cacheKey != null) {
                    // Deeper layout: namespace, three decoded segments, the mapped folder name,
                    // then the key value with the usual suffix.
                    Path textureOutputPath = this.obfuscationContext.basePath
                            .relativize(
                                    this.outputPath
                                            .resolve(cacheKey.left().namespace())
                                            .resolve(decode(-297004620 + -(char) -21854, 297004620 + (char) -2692, (int) seed))
                                            .resolve(decode(-297004620 + -(char) -21863, -297004620 + -(char) -2899, (int) seed))
                                            .resolve(decode(-297004620 + -(char) -21849, -297004620 + -(char) -10497, (int) seed))
                                            .resolve(cacheKey.right())
                                            .resolve(cacheKey.left().value() + decode(-297004620 + -(char) -21864, 297004620 + (char) -16701, (int) seed))
                            );

                    // Queued like the other copies, so a file matching both earlier mappings and
                    // this one yields several pending entries.
                    try {
                        this.pendingFiles.add(
                                this.obfuscationContext.readAsync(path, readKey)
                                        .thenApply((bytes) -> Pair.of(textureOutputPath.toString(), bytes))
                        );
                        // Set only after the future has been added.
                        processed = true;
                    } catch (IOException e) {
                        // Wrapped with a decoded prefix, the path and the cause.
                        throw new ResourcePackGenerationException(decode(-297004620 + -(char) -21852, 297004620 + (char) -15888, (int) seed) + path + "", e);
                    }
                }
            }

            // No mapping matched. The file is queued under its own path relative to basePath, so
            // unmapped PNGs keep their original layout.
            if (!processed) {
                // Relativized against basePath, not rootPath, so the entry path keeps the
                // directories above the namespace root.
                Path fallbackPath = this.obfuscationContext.basePath.relativize(path);
                // Same readAsync and pairing pattern as every other branch.
                try {
                    this.pendingFiles.add(
                            this.obfuscationContext.readAsync(path, readKey)
                                    .thenApply((bytes) -> Pair.of(fallbackPath.toString(), bytes))
                    );
                } catch (IOException e) {
                    // This wrap passes only a message built from a decoded prefix and the path.
                    throw new ResourcePackGenerationException(decode(-297004620 + -(char) -21856, -297004620 + -(char) -25948, (int) seed) + path + "");
                }
            }
            // 记录已处理的文件
            this.unmatchedPaths.add(path);
        } else if (FileUtils.isMcMetaFile(path)) {
            // pathWithoutExtension is applied twice, so a name such as a.png.mcmeta loses both
            // suffixes and gives the same key as a.png.
            Key targetKey = Key.of(this.namespace, FileUtils.pathWithoutExtension(FileUtils.pathWithoutExtension(CharacterUtils.replaceBackslashWithSlash(this.rootPath.relativize(path).toString()))));
            // The batch mapping is tried first here, the reverse of the PNG branch.
            Key resolvedKey = this.obfuscationContext.mappings.mapBatchKey(targetKey);
            // Falls back to the image mapping only when the batch lookup found nothing.
            if (resolvedKey == null) {
                // If this is also null, the metadata keeps its original path.
                resolvedKey = this.obfuscationContext.mappings.mapImageKey(targetKey);
            }

            // A mapped key gives namespace, decoded segment and mapped value plus a decoded
            // suffix. Otherwise the file's own path relative to basePath is used, matching where
            // an unmapped PNG goes.
            Path outputMetaPath = resolvedKey != null
                    ? this.obfuscationContext.basePath
                    .relativize(
                            this.outputPath
                                    .resolve(resolvedKey.namespace())
                                    .resolve(decode(-297004620 + -(char) -21854, 297004620 + (char) -2692, (int) seed))
                                    .resolve(resolvedKey.value() + decode(-297004620 + -(char) -21853, 297004620 + (char) -1301, (int) seed))
                    )
                    : this.obfuscationContext.basePath.relativize(path);

            // readMeta and processMeta both run inside this try, so an IOException from either is
            // wrapped the same way.
            try {
                // readMeta gets the three pieces of metaSeed. processMeta gets processKey, the
                // output path, the metadata, processChar, the shared stream and a callback that
                // appends to results.
                this.obfuscationContext.processMeta(processKey, outputMetaPath.toString(), this.obfuscationContext.readMeta(path, (short) metaHigh, (short) metaMid, metaLow), (char) processChar, this.output, this.results::add);
                // Runs only after processMeta returns. Path.getParent returns null for a
                // single-element path, so a file directly under basePath would pass null.
                this.directoryConsumer.accept(outputMetaPath.getParent());
            } catch (IOException e) {
                // Wrapped with a decoded prefix, the path and the cause.
                throw new ResourcePackGenerationException(decode(-297004620 + -(char) -21860, 297135690 - (char) -990, (int) seed) + path + "", e);
            }
            // 记录已处理的文件
            this.unmatchedPaths.add(path);
        }

        // Every regular file continues the walk, including types this visitor ignores.
        return FileVisitResult.CONTINUE;
    }

    /**
     * Packed strings unpacked once by the static initializer. Its 19 slots are addressed by the
     * index decode computes.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache with the same 19 slots: an entry stays null until decode first reads the matching
     * encoded string.
     */
    private static final String[] decodedStrings;

    static {
        // 初始化加密字符串数组
        String[] strings = new String[19];
        // Next free slot in strings. It grows by one per chunk, so both data blocks together must
        // hold at most 19 chunks.
        int count = 0;
        // First block of packed data. Chunks are laid out back to back, each after a length
        // character, except the first, whose length is fixed below.
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk in this block. Later lengths are read from the data itself.
        int chunkLength = 4;
        // Starts at -1 because the loop increments first. The first chunk therefore begins at 0,
        // and each later chunk begins just past its length character.
        int index = -1;
        // Marks that the second block is being read, so running out of data ends the loop rather
        // than switching blocks again.
        boolean secondBlock = false;

        while (true) {
            // Skips the length character read at the end of the previous pass. If the first chunk
            // covers 0..3, the length sits at 4 and the next chunk starts at 5.
            index++;
            // substring throws if a length character points past the end of the block, so the data
            // must be laid out exactly.
            char[] chunk = data.substring(index, index + chunkLength).toCharArray();
            // Position within the chunk. It also selects the XOR key below.
            int pos = 0;
            // A do-while touches chunk[0] before checking the length, so every chunk must be at
            // least one character long.
            do {
                // The key repeats every seven positions: positions 0 and 7 both fall to the
                // default arm.
                int chunkKey =
                        switch (pos % 7) {
                            case 1 -> 0x00000061;
                            case 2 -> 0x00000026;
                            case 3 -> 0x0000001d;
                            case 4 -> 0x0000000a;
                            case 5 -> 0x0000004c;
                            case 6 -> 0x00000057;
                            default -> 0x00000034; // case 0
                        };
                // XOR is its own inverse, so this step restores each character of the chunk in
                // place.
                chunk[pos] = (char) (chunk[pos] ^ chunkKey);
                pos++;
            } while (pos < chunk.length);
            // Interning makes equal unpacked strings share one instance.
            strings[count++] = new String(chunk).intern();

            // 每个分块的长度由其后的字符给出
            if ((index += chunkLength) < dataLength) {
                // The character right after the chunk is read as the next chunk's length in chars.
                chunkLength = data.charAt(index);
                // Stays within the current block. The block ends only when the index reaches its
                // length.
                continue;
            }
            // The second block is exhausted, so every string has been unpacked.
            if (secondBlock) {
                break;
            }

            // 切换到第二段数据
            secondBlock = true;
            // Second block, read with the same chunk rules but its own first length.
            data = "";
            dataLength = data.length();
            // The tab character has code 9, so the second block's first chunk is nine characters
            // long.
            chunkLength = '\t';
            // Reset so the next increment starts the second block at index 0.
            index = -1;
        }
        // Only these assignments publish the arrays, after all chunks are in place.
        encodedStrings = strings;
        // Same size as encodedStrings, so any index valid for one is valid for the other.
        decodedStrings = new String[19];
    }

    // 字符串解密方法
    private static String decode(int offset, int lower, int increment) {
        // Only the low 16 bits are kept, and the result must fall in 0..18 to address both arrays.
        // Callers pass (int) seed as increment, so every lookup depends on the seed chosen in
        // visitFile.
        int cipherIndex = (offset ^ increment ^ 0xffffed11) & 65535;
        // First use of an index decodes and caches the string. Later calls with the same index
        // return the cached string whatever lower is.
        if (decodedStrings[(cipherIndex)] == null) {
            // toCharArray gives a fresh array, so decoding in place leaves encodedStrings
            // untouched.
            char[] encodedArray = encodedStrings[(cipherIndex)].toCharArray();
            // The low byte of the first encoded character picks the key base. Masking with 0xff
            // keeps it in 0..255.
            int selector = encodedArray[0] & 0xff;
            int keyBase;
            // Maps each selector byte to a key base. Only 0xff, the one value with no arm of its
            // own, reaches the default.
            switch (selector) {
                case 0x00:
                    keyBase = 0x82;
                    break;
                case 0x01:
                    keyBase = 0x6f;
                    break;
                case 0x02:
                    keyBase = 0x42;
                    break;
                case 0x03:
                    keyBase = 0x40;
                    break;
                case 0x04:
                    keyBase = 0xcb;
                    break;
                case 0x05:
                    keyBase = 0x77;
                    break;
                case 0x06:
                    keyBase = 0x80;
                    break;
                case 0x07:
                    keyBase = 0x54;
                    break;
                case 0x08:
                    keyBase = 0xb4;
                    break;
                case 0x09:
                    keyBase = 0xd2;
                    break;
                case 0x0a:
                    keyBase = 0x75;
                    break;
                case 0x0b:
                    keyBase = 0x72;
                    break;
                case 0x0c:
                    keyBase = 0xdc;
                    break;
                case 0x0d:
                    keyBase = 0xe1;
                    break;
                case 0x0e:
                    keyBase = 0xca;
                    break;
                case 0x0f:
                    keyBase = 0x6a;
                    break;
                case 0x10:
                    keyBase = 0xc8;
                    break;
                case 0x11:
                    keyBase = 0x86;
                    break;
                case 0x12:
                    keyBase = 0xf5;
                    break;
                case 0x13:
                    keyBase = 0xc0;
                    break;
                case 0x14:
                    keyBase = 0x2c;
                    break;
                case 0x15:
                    keyBase = 0x7c;
                    break;
                case 0x16:
                    keyBase = 0x52;
                    break;
                case 0x17:
                    keyBase = 0xad;
                    break;
                case 0x18:
                    keyBase = 0xd5;
                    break;
                case 0x19:
                    keyBase = 0xcc;
                    break;
                case 0x1a:
                    keyBase = 0xd6;
                    break;
                case 0x1b:
                    keyBase = 0xb3;
                    break;
                case 0x1c:
                    keyBase = 0x00;
                    break;
                case 0x1d:
                    keyBase = 0x3b;
                    break;
                case 0x1e:
                    keyBase = 0x15;
                    break;
                case 0x1f:
                    keyBase = 0xb8;
                    break;
                case 0x20:
                    keyBase = 0xe2;
                    break;
                case 0x21:
                    keyBase = 0xa0;
                    break;
                case 0x22:
                    keyBase = 0xd7;
                    break;
                case 0x23:
                    keyBase = 0xae;
                    break;
                case 0x24:
                    keyBase = 0x4c;
                    break;
                case 0x25:
                    keyBase = 0x61;
                    break;
                case 0x26:
                    keyBase = 0x69;
                    break;
                case 0x27:
                    keyBase = 0x64;
                    break;
                case 0x28:
                    keyBase = 0x1f;
                    break;
                case 0x29:
                    keyBase = 0xa4;
                    break;
                case 0x2a:
                    keyBase = 0x67;
                    break;
                case 0x2b:
                    keyBase = 0x44;
                    break;
                case 0x2c:
                    keyBase = 0x90;
                    break;
                case 0x2d:
                    keyBase = 0xe3;
                    break;
                case 0x2e:
                    keyBase = 0xd0;
                    break;
                case 0x2f:
                    keyBase = 0xf3;
                    break;
                case 0x30:
                    keyBase = 0xdf;
                    break;
                case 0x31:
                    keyBase = 0xbf;
                    break;
                case 0x32:
                    keyBase = 0x12;
                    break;
                case 0x33:
                    keyBase = 0x62;
                    break;
                case 0x34:
                    keyBase = 0x73;
                    break;
                case 0x35:
                    keyBase = 0x8a;
                    break;
                case 0x36:
                    keyBase = 0xb0;
                    break;
                case 0x37:
                    keyBase = 0x49;
                    break;
                case 0x38:
                    keyBase = 0x74;
                    break;
                case 0x39:
                    keyBase = 0x37;
                    break;
                case 0x3a:
                    keyBase = 0x5b;
                    break;
                case 0x3b:
                    keyBase = 0x31;
                    break;
                case 0x3c:
                    keyBase = 0x9d;
                    break;
                case 0x3d:
                    keyBase = 0xb6;
                    break;
                case 0x3e:
                    keyBase = 0x0a;
                    break;
                case 0x3f:
                    keyBase = 0x2a;
                    break;
                case 0x40:
                    keyBase = 0x91;
                    break;
                case 0x41:
                    keyBase = 0xde;
                    break;
                case 0x42:
                    keyBase = 0xc4;
                    break;
                case 0x43:
                    keyBase = 0x21;
                    break;
                case 0x44:
                    keyBase = 0xa2;
                    break;
                case 0x45:
                    keyBase = 0xd1;
                    break;
                case 0x46:
                    keyBase = 0xb2;
                    break;
                case 0x47:
                    keyBase = 0x20;
                    break;
                case 0x48:
                    keyBase = 0x34;
                    break;
                case 0x49:
                    keyBase = 0x60;
                    break;
                case 0x4a:
                    keyBase = 0x6c;
                    break;
                case 0x4b:
                    keyBase = 0x8d;
                    break;
                case 0x4c:
                    keyBase = 0x24;
                    break;
                case 0x4d:
                    keyBase = 0x4d;
                    break;
                case 0x4e:
                    keyBase = 0x14;
                    break;
                case 0x4f:
                    keyBase = 0x26;
                    break;
                case 0x50:
                    keyBase = 0x41;
                    break;
                case 0x51:
                    keyBase = 0x96;
                    break;
                case 0x52:
                    keyBase = 0xf4;
                    break;
                case 0x53:
                    keyBase = 0x7f;
                    break;
                case 0x54:
                    keyBase = 0xc6;
                    break;
                case 0x55:
                    keyBase = 0x2f;
                    break;
                case 0x56:
                    keyBase = 0x1c;
                    break;
                case 0x57:
                    keyBase = 0x5c;
                    break;
                case 0x58:
                    keyBase = 0xf0;
                    break;
                case 0x59:
                    keyBase = 0x85;
                    break;
                case 0x5a:
                    keyBase = 0x48;
                    break;
                case 0x5b:
                    keyBase = 0x45;
                    break;
                case 0x5c:
                    keyBase = 0xc2;
                    break;
                case 0x5d:
                    keyBase = 0x1a;
                    break;
                case 0x5e:
                    keyBase = 0x0f;
                    break;
                case 0x5f:
                    keyBase = 0xd9;
                    break;
                case 0x60:
                    keyBase = 0xaf;
                    break;
                case 0x61:
                    keyBase = 0x08;
                    break;
                case 0x62:
                    keyBase = 0x4a;
                    break;
                case 0x63:
                    keyBase = 0x7a;
                    break;
                case 0x64:
                    keyBase = 0xa8;
                    break;
                case 0x65:
                    keyBase = 0x36;
                    break;
                case 0x66:
                    keyBase = 0xf1;
                    break;
                case 0x67:
                    keyBase = 0x0b;
                    break;
                case 0x68:
                    keyBase = 0xa9;
                    break;
                case 0x69:
                    keyBase = 0xbd;
                    break;
                case 0x6a:
                    keyBase = 0x06;
                    break;
                case 0x6b:
                    keyBase = 0x33;
                    break;
                case 0x6c:
                    keyBase = 0x4b;
                    break;
                case 0x6d:
                    keyBase = 0xfd;
                    break;
                case 0x6e:
                    keyBase = 0x23;
                    break;
                case 0x6f:
                    keyBase = 0x66;
                    break;
                case 0x70:
                    keyBase = 0x88;
                    break;
                case 0x71:
                    keyBase = 0xb7;
                    break;
                case 0x72:
                    keyBase = 0xe4;
                    break;
                case 0x73:
                    keyBase = 0x87;
                    break;
                case 0x74:
                    keyBase = 0xf9;
                    break;
                case 0x75:
                    keyBase = 0x9f;
                    break;
                case 0x76:
                    keyBase = 0x05;
                    break;
                case 0x77:
                    keyBase = 0xe9;
                    break;
                case 0x78:
                    keyBase = 0x79;
                    break;
                case 0x79:
                    keyBase = 0x3a;
                    break;
                case 0x7a:
                    keyBase = 0x3f;
                    break;
                case 0x7b:
                    keyBase = 0x32;
                    break;
                case 0x7c:
                    keyBase = 0x56;
                    break;
                case 0x7d:
                    keyBase = 0xa3;
                    break;
                case 0x7e:
                    keyBase = 0xbc;
                    break;
                case 0x7f:
                    keyBase = 0x5e;
                    break;
                case 0x80:
                    keyBase = 0x29;
                    break;
                case 0x81:
                    keyBase = 0x8b;
                    break;
                case 0x82:
                    keyBase = 0xf2;
                    break;
                case 0x83:
                    keyBase = 0x47;
                    break;
                case 0x84:
                    keyBase = 0x76;
                    break;
                case 0x85:
                    keyBase = 0xd8;
                    break;
                case 0x86:
                    keyBase = 0x98;
                    break;
                case 0x87:
                    keyBase = 0xed;
                    break;
                case 0x88:
                    keyBase = 0x19;
                    break;
                case 0x89:
                    keyBase = 0xfa;
                    break;
                case 0x8a:
                    keyBase = 0x78;
                    break;
                case 0x8b:
                    keyBase = 0xe7;
                    break;
                case 0x8c:
                    keyBase = 0xfc;
                    break;
                case 0x8d:
                    keyBase = 0xd4;
                    break;
                case 0x8e:
                    keyBase = 0x93;
                    break;
                case 0x8f:
                    keyBase = 0xfe;
                    break;
                case 0x90:
                    keyBase = 0x01;
                    break;
                case 0x91:
                    keyBase = 0x7d;
                    break;
                case 0x92:
                    keyBase = 0xba;
                    break;
                case 0x93:
                    keyBase = 0x8c;
                    break;
                case 0x94:
                    keyBase = 0x3e;
                    break;
                case 0x95:
                    keyBase = 0xa5;
                    break;
                case 0x96:
                    keyBase = 0xee;
                    break;
                case 0x97:
                    keyBase = 0x22;
                    break;
                case 0x98:
                    keyBase = 0xe6;
                    break;
                case 0x99:
                    keyBase = 0xe5;
                    break;
                case 0x9a:
                    keyBase = 0xc5;
                    break;
                case 0x9b:
                    keyBase = 0x1b;
                    break;
                case 0x9c:
                    keyBase = 0x0c;
                    break;
                case 0x9d:
                    keyBase = 0x13;
                    break;
                case 0x9e:
                    keyBase = 0x11;
                    break;
                case 0x9f:
                    keyBase = 0x50;
                    break;
                case 0xa0:
                    keyBase = 0x2d;
                    break;
                case 0xa1:
                    keyBase = 0x0d;
                    break;
                case 0xa2:
                    keyBase = 0x02;
                    break;
                case 0xa3:
                    keyBase = 0x0e;
                    break;
                case 0xa4:
                    keyBase = 0xfb;
                    break;
                case 0xa5:
                    keyBase = 0x5d;
                    break;
                case 0xa6:
                    keyBase = 0xc1;
                    break;
                case 0xa7:
                    keyBase = 0xb9;
                    break;
                case 0xa8:
                    keyBase = 0x94;
                    break;
                case 0xa9:
                    keyBase = 0x68;
                    break;
                case 0xaa:
                    keyBase = 0x2b;
                    break;
                case 0xab:
                    keyBase = 0x4e;
                    break;
                case 0xac:
                    keyBase = 0x09;
                    break;
                case 0xad:
                    keyBase = 0x51;
                    break;
                case 0xae:
                    keyBase = 0x4f;
                    break;
                case 0xaf:
                    keyBase = 0x16;
                    break;
                case 0xb0:
                    keyBase = 0x30;
                    break;
                case 0xb1:
                    keyBase = 0x8e;
                    break;
                case 0xb2:
                    keyBase = 0x17;
                    break;
                case 0xb3:
                    keyBase = 0x9a;
                    break;
                case 0xb4:
                    keyBase = 0x9b;
                    break;
                case 0xb5:
                    keyBase = 0x7e;
                    break;
                case 0xb6:
                    keyBase = 0xa7;
                    break;
                case 0xb7:
                    keyBase = 0x10;
                    break;
                case 0xb8:
                    keyBase = 0xdd;
                    break;
                case 0xb9:
                    keyBase = 0x70;
                    break;
                case 0xba:
                    keyBase = 0xce;
                    break;
                case 0xbb:
                    keyBase = 0xab;
                    break;
                case 0xbc:
                    keyBase = 0xec;
                    break;
                case 0xbd:
                    keyBase = 0x71;
                    break;
                case 0xbe:
                    keyBase = 0x35;
                    break;
                case 0xbf:
                    keyBase = 0x07;
                    break;
                case 0xc0:
                    keyBase = 0xb1;
                    break;
                case 0xc1:
                    keyBase = 0x39;
                    break;
                case 0xc2:
                    keyBase = 0x58;
                    break;
                case 0xc3:
                    keyBase = 0x7b;
                    break;
                case 0xc4:
                    keyBase = 0x18;
                    break;
                case 0xc5:
                    keyBase = 0x53;
                    break;
                case 0xc6:
                    keyBase = 0x6e;
                    break;
                case 0xc7:
                    keyBase = 0xbb;
                    break;
                case 0xc8:
                    keyBase = 0xbe;
                    break;
                case 0xc9:
                    keyBase = 0x5f;
                    break;
                case 0xca:
                    keyBase = 0x81;
                    break;
                case 0xcb:
                    keyBase = 0x04;
                    break;
                case 0xcc:
                    keyBase = 0x65;
                    break;
                case 0xcd:
                    keyBase = 0xea;
                    break;
                case 0xce:
                    keyBase = 0xac;
                    break;
                case 0xcf:
                    keyBase = 0xf6;
                    break;
                case 0xd0:
                    keyBase = 0x03;
                    break;
                case 0xd1:
                    keyBase = 0x27;
                    break;
                case 0xd2:
                    keyBase = 0x2e;
                    break;
                case 0xd3:
                    keyBase = 0x3d;
                    break;
                case 0xd4:
                    keyBase = 0xff;
                    break;
                case 0xd5:
                    keyBase = 0x43;
                    break;
                case 0xd6:
                    keyBase = 0xcf;
                    break;
                case 0xd7:
                    keyBase = 0xe8;
                    break;
                case 0xd8:
                    keyBase = 0x83;
                    break;
                case 0xd9:
                    keyBase = 0xc7;
                    break;
                case 0xda:
                    keyBase = 0x28;
                    break;
                case 0xdb:
                    keyBase = 0xcd;
                    break;
                case 0xdc:
                    keyBase = 0x38;
                    break;
                case 0xdd:
                    keyBase = 0x97;
                    break;
                case 0xde:
                    keyBase = 0x63;
                    break;
                case 0xdf:
                    keyBase = 0x95;
                    break;
                case 0xe0:
                    keyBase = 0xe0;
                    break;
                case 0xe1:
                    keyBase = 0x8f;
                    break;
                case 0xe2:
                    keyBase = 0xd3;
                    break;
                case 0xe3:
                    keyBase = 0x3c;
                    break;
                case 0xe4:
                    keyBase = 0xa1;
                    break;
                case 0xe5:
                    keyBase = 0x9e;
                    break;
                case 0xe6:
                    keyBase = 0x6d;
                    break;
                case 0xe7:
                    keyBase = 0xf8;
                    break;
                case 0xe8:
                    keyBase = 0x89;
                    break;
                case 0xe9:
                    keyBase = 0x99;
                    break;
                case 0xea:
                    keyBase = 0x6b;
                    break;
                case 0xeb:
                    keyBase = 0x57;
                    break;
                case 0xec:
                    keyBase = 0x1e;
                    break;
                case 0xed:
                    keyBase = 0xf7;
                    break;
                case 0xee:
                    keyBase = 0xdb;
                    break;
                case 0xef:
                    keyBase = 0x55;
                    break;
                case 0xf0:
                    keyBase = 0xc9;
                    break;
                case 0xf1:
                    keyBase = 0x84;
                    break;
                case 0xf2:
                    keyBase = 0x5a;
                    break;
                case 0xf3:
                    keyBase = 0xa6;
                    break;
                case 0xf4:
                    keyBase = 0x46;
                    break;
                case 0xf5:
                    keyBase = 0xaa;
                    break;
                case 0xf6:
                    keyBase = 0x25;
                    break;
                case 0xf7:
                    keyBase = 0xeb;
                    break;
                case 0xf8:
                    keyBase = 0xef;
                    break;
                case 0xf9:
                    keyBase = 0xb5;
                    break;
                case 0xfa:
                    keyBase = 0xc3;
                    break;
                case 0xfb:
                    keyBase = 0x9c;
                    break;
                case 0xfc:
                    keyBase = 0x92;
                    break;
                case 0xfd:
                    keyBase = 0xda;
                    break;
                case 0xfe:
                    keyBase = 0x1d;
                    break;
                // Selector 0xff, the one byte value the listed cases leave out, lands here.
                default:
                    keyBase = 0x59;
                    break;
            }

            // Copied to an int so the byte arithmetic below stays in plain int math.
            int key = keyBase;
            int rol;
            int ror;
            // lower and increment are XORed, and the low two bytes of the result seed the two
            // rolling keys.
            int mixed = lower ^ increment;
            // Low byte minus the key base, wrapped into 0..255: 0x10 - 0x20 = -16 becomes 240.
            rol = ((mixed & 255) - key);
            if (rol < 0) {
                rol += 256;
            }
            // Second byte, found by masking to 16 bits and shifting right 8, then wrapped the same
            // way as the first.
            ror = (((mixed & 65535) >>> 8) - key);
            if (ror < 0) {
                ror += 256;
            }
            // The loop starts at 0, so the selector character is itself decoded and becomes part
            // of the result.
            for (int i = 0; i < encodedArray.length; i++) {
                // Even positions use the first rolling key and odd positions the second, so the
                // two keys evolve independently.
                int mask = i % 2;
                char originalChar = encodedArray[i];
                switch (mask) {
                    case 0:
                        // XOR with the current even-position key gives the output character.
                        encodedArray[i] = (char) ((int) originalChar ^ rol);
                        // The key is rotated right by 3 within 8 bits, then XORed with the
                        // character just produced, so each output depends on all earlier even
                        // positions. For key 0x01 the rotation gives 0x20.
                        rol = ((rol >>> 3 | rol << 5) ^ encodedArray[i]) & 255;
                        break;
                    case 1:
                        // Odd positions are decoded the same way with the second key.
                        encodedArray[i] = (char) ((int) originalChar ^ ror);
                        // Same 8-bit rotate-and-mix, fed by the odd-position output character.
                        ror = ((ror >>> 3 | ror << 5) ^ encodedArray[i]) & 255;
                        break;
                }
            }
            // Stored interned, so repeated lookups return the same instance.
            decodedStrings[(cipherIndex)] = new String(encodedArray).intern();
        }
        // Returns the cached entry whether it was just decoded or filled by an earlier call.
        return decodedStrings[(cipherIndex)];
    }
}
