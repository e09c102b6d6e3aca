package game.actor;

import java.io.DataInputStream;

/**
 * Reads sprite records and the scenes they use from one packed file. Fields are read in file
 * order, so reordering any read shifts everything after it.
 */
public final class SpriteDataLoader {
    public static AnimationReader[] loadedScenes;

    public short count;
    protected short frameCount;
    protected short segmentCount;
    protected short keyCount;
    public short pointCount;
    protected short boneCount;
    protected short triCount;
    protected short quadCount;
    protected short maskCount;
    protected short[] ids;
    protected short[] indexMap;
    protected short[][] links;
    protected short[][] subLinks;
    protected int[] timings;
    protected byte[] vertexData;
    protected byte[] vertexFlags;
    protected short[] segmentStarts;
    protected int[] keyTimes;
    protected int[][] keyPairs;
    protected byte[] pointX;
    protected byte[] pointY;
    protected short[] pointStarts;
    protected short[] boneData;
    protected short[] triIndices;
    protected short[] quadIndices;
    protected byte[] maskData;
    protected short[] stateMask;

    /**
     * Must consume exactly one sprite record, since loadSpriteSet skips the other records by
     * offset differences.
     */
    private void readSprite(DataInputStream in, DataInputStream timingIn) throws Exception {
        this.count = in.readShort();
        this.ids = new short[this.count];
        // indexMap starts equal to ids, so findScene indexes loadedScenes by the scene id itself.
        this.indexMap = new short[this.count];
        this.links = new short[this.count][];
        this.subLinks = new short[this.count][];

        for (int i = 0; i < this.count; i++) {
            this.ids[i] = in.readShort();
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
            // Sub-link counts are one signed byte, so at most 127 per entry.
            byte subCount = in.readByte();
            this.subLinks[i] = new short[subCount];
            for (int j = 0; j < subCount; j++) {
                this.subLinks[i][j] = in.readShort();
            }
        }
        this.frameCount = in.readShort();
        this.timings = new int[this.frameCount];
        for (int i = 0; i < this.frameCount; i++) {
            this.timings[i] = in.readInt();
        }
        this.segmentCount = in.readShort();
        this.vertexData = new byte[this.segmentCount << 1];
        in.readFully(this.vertexData);
        this.vertexFlags = new byte[this.segmentCount];
        in.readFully(this.vertexFlags);
        // One extra boundary, so segment i spans segmentStarts[i] up to segmentStarts[i + 1].
        this.segmentStarts = new short[this.segmentCount + 1];
        for (int i = 0; i < this.segmentStarts.length; i++) {
            this.segmentStarts[i] = in.readShort();
        }
        this.keyCount = in.readShort();
        this.keyTimes = new int[this.keyCount];
        for (int i = 0; i < this.keyCount; i++) {
            this.keyTimes[i] = in.readInt();
        }

        // Key pairs come from the separate timing stream: an int row count, then two shorts per
        // row.
        int keyRows = timingIn.readInt();
        this.keyPairs = new int[keyRows][2];
        for (int i = 0; i < keyRows; i++) {
            this.keyPairs[i][0] = timingIn.readShort();
            this.keyPairs[i][1] = timingIn.readShort();
        }

        this.pointCount = in.readShort();
        this.pointX = new byte[this.pointCount];
        in.readFully(this.pointX);
        this.pointY = new byte[this.pointCount];
        in.readFully(this.pointY);
        this.pointStarts = new short[this.pointCount + 1];
        for (int i = 0; i < this.pointStarts.length; i++) {
            this.pointStarts[i] = in.readShort();
        }
        this.boneCount = in.readShort();
        this.boneData = new short[this.boneCount << 1];
        for (int i = 0; i < this.boneData.length; i++) {
            this.boneData[i] = in.readShort();
        }
        this.triCount = in.readShort();
        this.quadCount = in.readShort();
        // Triangles and quads both take four indices each.
        this.triIndices = new short[this.triCount << 2];
        this.quadIndices = new short[this.quadCount << 2];
        for (int i = 0; i < this.triIndices.length; i++) {
            this.triIndices[i] = in.readShort();
        }
        for (int i = 0; i < this.quadIndices.length; i++) {
            this.quadIndices[i] = in.readShort();
        }
        this.maskCount = in.readShort();
        // Five bytes per mask.
        this.maskData = new byte[this.maskCount * 5];
        in.readFully(this.maskData);
        if (this.stateMask == null) {
            this.stateMask = new short[this.count];
        }
        short[] oldMask = new short[this.count];
        System.arraycopy(this.stateMask, 0, oldMask, 0, this.count);
    }

    /**
     * In-place bubble sort that reorders the caller's array. Empty and one-element arrays are left
     * unchanged.
     */
    private static void sortAscending(int[] values) {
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

    /**
     * Sets one bit per scene id used directly or through subLinks: id 70 sets bit 6 of word 1.
     */
    private void markUsed(long[] usedSceneIds) {
        for (int i = 0; i < this.ids.length; i++) {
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
            // One bit per scene: 130 scenes need 130/64 + 1 = 3 longs.
            long[] usedSceneIds = new long[sceneList.length / 64 + 1];
            short spriteCount = in.readShort();
            short sceneCount = in.readShort();
            int[] spritePositions = new int[spriteCount + 1];
            for (int i = 0; i < spritePositions.length; i++) {
                spritePositions[i] = in.readInt();
            }
            // Requested indices are matched in one forward pass, so they must be ascending.
            sortAscending(spriteIndices);

            int posIndex = 0;
            for (int i = 0; i < spriteLoaders.length; i++) {
                if (spriteIndices.length > 0 && i == spriteIndices[posIndex]) {
                    spriteLoaders[i] = new SpriteDataLoader();
                    // A fresh timing stream is opened for each loaded sprite, so each reads its
                    // key pairs from the start.
                    DataInputStream timingIn = Game.openResource("/bin/ani/ycpos/6");
                    spriteLoaders[i].readSprite(in, timingIn);
                    timingIn.close();
                    // Once past the last requested index, posIndex stays there; with sorted input
                    // no later i matches again.
                    if (++posIndex >= spriteIndices.length - 1) {
                        posIndex = spriteIndices.length - 1;
                    }
                } else if (i < spriteCount) {
                    in.skipBytes(spritePositions[i + 1] - spritePositions[i]);
                }
            }

            // Scene offsets follow the sprite records, so every record before this point must have
            // been read or skipped.
            int[] scenePositions = new int[sceneCount + 1];
            for (int i = 0; i < scenePositions.length; i++) {
                scenePositions[i] = in.readInt();
            }
            for (int i = 0; i < spriteIndices.length; i++) {
                spriteLoaders[spriteIndices[i]].markUsed(usedSceneIds);
            }
            // Only scenes marked by a loaded sprite are parsed; the rest are skipped by offset.
            for (int i = 0; i < sceneList.length && i < scenePositions.length - 1; i++) {
                if ((usedSceneIds[i / 64] & (1L << (i % 64))) != 0L) {
                    sceneList[i] = AnimationReader.read(in);
                    if (Game.debugEnabled) {
                        sceneList[i].prepare();
                    }
                } else {
                    in.skipBytes(scenePositions[i + 1] - scenePositions[i]);
                }
            }
            in.close();
        } catch (Exception e) {
            // Any read failure is printed, and the array comes back holding whatever loaded before
            // it.
            e.printStackTrace();
        }
        return spriteLoaders;
    }

    /**
     * sceneId must be one of ids.
     */
    protected final AnimationReader findScene(int sceneId) {
        int i;
        for (i = 0; i < this.count; i++) {
            if (this.ids[i] == sceneId) {
                break;
            }
        }
        return loadedScenes[this.indexMap[i]];
    }
}
