/*
 * Reads a packed sprite set file laid out as: a header with sprite and scene counts, a sprite
 * offset table, the sprites, a scene offset table, then the scenes. loadSpriteSet parses only the
 * requested sprites with readSprite and skips the others by offset differences. It then marks
 * every scene id and sub-link those sprites use in a bitset and reads only those scenes into
 * sceneList. findScene looks ids up in the static loadedScenes, not in the sceneList filled here.
 */
package game.actor;

import java.io.DataInputStream;

public final class SpriteDataLoader {
    public static AnimationReader[] loadedScenes;

    public short count;
    protected short moduleCount;
    protected short frameCount;
    protected short keyCount;
    public short actionCount;
    protected short sequenceLength;
    protected short leftRectCount;
    protected short rightRectCount;
    protected short maskCount;
    protected short[] ids;
    protected short[] indexMap;
    protected short[][] links;
    protected short[][] subLinks;
    protected int[] modules;
    protected byte[] frameRects;
    protected byte[] frameKeyCounts;
    protected short[] frameKeyStarts;
    protected int[] keys;
    protected int[][] keyPositions;
    protected byte[] pointX;
    protected byte[] actionFrameCounts;
    protected short[] actionStarts;
    protected short[] sequences;
    protected short[] leftRects;
    protected short[] rightRects;
    protected byte[] maskData;
    protected short[] stateMask;

    private void readSprite(DataInputStream in, DataInputStream positionIn) throws Exception {
        // Fields are read in the exact order of the stream, so changing any step shifts every
        // later read.
        this.count = in.readShort();
        this.ids = new short[this.count];
        this.indexMap = new short[this.count];
        this.links = new short[this.count][];
        this.subLinks = new short[this.count][];

        for (int i = 0; i < this.count; i++) {
            this.ids[i] = in.readShort();
            // indexMap starts as a copy of ids, so findScene uses the id itself as the index into
            // loadedScenes.
            this.indexMap[i] = this.ids[i];
        }
        for (int i = 0; i < this.count; i++) {
            short linkCount = in.readShort();
            this.links[i] = new short[linkCount];
            for (int j = 0; j < linkCount; j++) {
                this.links[i][j] = in.readShort();
            }
        }
        for (int i = 0; i < this.count; i++) {
            // Sub-link counts are a single byte, while link counts are shorts.
            byte subCount = in.readByte();
            this.subLinks[i] = new short[subCount];
            for (int j = 0; j < subCount; j++) {
                this.subLinks[i][j] = in.readShort();
            }
        }
        this.moduleCount = in.readShort();
        this.modules = new int[this.moduleCount];
        for (int i = 0; i < this.moduleCount; i++) {
            this.modules[i] = in.readInt();
        }
        this.frameCount = in.readShort();
        // Two bytes per frame.
        this.frameRects = new byte[this.frameCount << 1];
        in.readFully(this.frameRects);
        this.frameKeyCounts = new byte[this.frameCount];
        in.readFully(this.frameKeyCounts);
        // One extra boundary, so segment i spans frameKeyStarts[i] up to frameKeyStarts[i + 1].
        this.frameKeyStarts = new short[this.frameCount + 1];
        for (int i = 0; i < this.frameKeyStarts.length; i++) {
            this.frameKeyStarts[i] = in.readShort();
        }
        this.keyCount = in.readShort();
        this.keys = new int[this.keyCount];
        for (int i = 0; i < this.keyCount; i++) {
            this.keys[i] = in.readInt();
        }

        // Key positions come from the separate position stream: an int row count, then two shorts
        // per row.
        int positionRows = positionIn.readInt();
        this.keyPositions = new int[positionRows][2];
        for (int i = 0; i < positionRows; i++) {
            this.keyPositions[i][0] = positionIn.readShort();
            this.keyPositions[i][1] = positionIn.readShort();
        }

        this.actionCount = in.readShort();
        this.pointX = new byte[this.actionCount];
        in.readFully(this.pointX);
        this.actionFrameCounts = new byte[this.actionCount];
        in.readFully(this.actionFrameCounts);
        this.actionStarts = new short[this.actionCount + 1];
        for (int i = 0; i < this.actionStarts.length; i++) {
            this.actionStarts[i] = in.readShort();
        }
        this.sequenceLength = in.readShort();
        // Two shorts per sequence entry.
        this.sequences = new short[this.sequenceLength << 1];
        for (int i = 0; i < this.sequences.length; i++) {
            this.sequences[i] = in.readShort();
        }
        this.leftRectCount = in.readShort();
        this.rightRectCount = in.readShort();
        // Both rect lists take four values per rect.
        this.leftRects = new short[this.leftRectCount << 2];
        this.rightRects = new short[this.rightRectCount << 2];
        for (int i = 0; i < this.leftRects.length; i++) {
            this.leftRects[i] = in.readShort();
        }
        for (int i = 0; i < this.rightRects.length; i++) {
            this.rightRects[i] = in.readShort();
        }
        this.maskCount = in.readShort();
        // Five bytes per mask entry.
        this.maskData = new byte[this.maskCount * 5];
        in.readFully(this.maskData);
        // stateMask is created only when absent, and a fresh loader always starts with null.
        if (this.stateMask == null) {
            this.stateMask = new short[this.count];
        }
        short[] oldMask = new short[this.count];
        System.arraycopy(this.stateMask, 0, oldMask, 0, this.count);
    }

    private static void sortAscending(int[] values) {
        // Bubble sort in place, so the caller's array is reordered: {9, 2, 5} becomes {2, 5, 9}.
        for (int pass = 1; pass < values.length; pass++) {
            for (int i = values.length - 1; i >= pass; i--) {
                if (values[i] < values[i - 1]) {
                    int value = values[i - 1];
                    values[i - 1] = values[i];
                    values[i] = value;
                }
            }
        }
    }

    private void markUsed(long[] usedSceneIds) {
        for (int i = 0; i < this.ids.length; i++) {
            // One bit per id in 64-bit words: id 70 sets bit 6 of word 1.
            usedSceneIds[this.ids[i] / 64] |= 1L << (this.ids[i] % 64);
            for (int j = 0; j < this.subLinks[i].length; j++) {
                usedSceneIds[this.subLinks[i][j] / 64] |= 1L << (this.subLinks[i][j] % 64);
            }
        }
    }

    public static SpriteDataLoader[] loadSpriteSet(
            String filename,
            int[] spriteIndices,
            SpriteDataLoader[] spriteLoaders,
            AnimationReader[] sceneList) {
        try (DataInputStream in = new DataInputStream(MathUtil.openStream(filename))) {
            // One bit per entry of sceneList.
            long[] usedSceneIds = new long[sceneList.length / 64 + 1];
            short spriteCount = in.readShort();
            short sceneCount = in.readShort();
            // There are spriteCount + 1 offsets, so sprite i spans from spritePositions[i] up to
            // spritePositions[i + 1].
            int[] spritePositions = new int[spriteCount + 1];
            for (int i = 0; i < spritePositions.length; i++) {
                spritePositions[i] = in.readInt();
            }
            // The indices must be ascending for the single forward pass below to meet each one in
            // file order.
            sortAscending(spriteIndices);

            int posIndex = 0;
            for (int i = 0; i < spriteLoaders.length; i++) {
                // posIndex walks the sorted indices and stops at the last one. For example, {2, 5,
                // 9} loads sprite 2, then 5, then 9.
                if (spriteIndices.length > 0 && i == spriteIndices[posIndex]) {
                    spriteLoaders[i] = new SpriteDataLoader();
                    // A fresh position stream is opened for each loaded sprite, so each reads its
                    // key positions from the start.
                    DataInputStream positionIn = Game.openResource("/bin/ani/ycpos/6");
                    spriteLoaders[i].readSprite(in, positionIn);
                    positionIn.close();
                    if (++posIndex >= spriteIndices.length - 1) {
                        posIndex = spriteIndices.length - 1;
                    }
                } else if (i < spriteCount) {
                    // Skipping works only if readSprite consumed exactly each sprite's span.
                    // Loader slots past spriteCount are left as they were.
                    in.skipBytes(spritePositions[i + 1] - spritePositions[i]);
                }
            }

            int[] scenePositions = new int[sceneCount + 1];
            for (int i = 0; i < scenePositions.length; i++) {
                scenePositions[i] = in.readInt();
            }
            // markUsed reads each requested loader's ids, so every requested sprite must have been
            // read above.
            for (int i = 0; i < spriteIndices.length; i++) {
                spriteLoaders[spriteIndices[i]].markUsed(usedSceneIds);
            }
            // Scenes are read or skipped in file order, which keeps the stream aligned with
            // scenePositions.
            for (int i = 0; i < sceneList.length && i < scenePositions.length - 1; i++) {
                if ((usedSceneIds[i / 64] & (1L << (i % 64))) != 0L) {
                    sceneList[i] = AnimationReader.read(in);
                    // In debug mode each loaded scene is also prepared at once.
                    if (Game.debugEnabled) {
                        sceneList[i].prepare();
                    }
                } else {
                    in.skipBytes(scenePositions[i + 1] - scenePositions[i]);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spriteLoaders;
    }

    protected final AnimationReader findScene(int sceneId) {
        int i;
        // Linear search over ids. The position of the match selects the indexMap entry.
        for (i = 0; i < this.count; i++) {
            if (this.ids[i] == sceneId) {
                break;
            }
        }
        return loadedScenes[this.indexMap[i]];
    }
}
