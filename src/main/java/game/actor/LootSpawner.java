/*
 * Rolls two loot results from this actor's attributes each time it is reset. attrs[15] to
 * attrs[52] mark entries 0 to 37 as enabled when positive: entries 0 to 29 form pool 0 and 30 to
 * 37 form pool 1, while pool 2 is the single value attrs[53]. The last three attrs give bands for
 * a roll of randomInt(0, 100). Each roll writes its kind and value into the static rollKinds and
 * rollValues, which every reset overwrites.
 */
package game.actor;

import java.lang.reflect.Array;

public final class LootSpawner extends Actor {
    public static int[] rollKinds = new int[2];
    public static int[] rollValues = new int[2];

    @Override
    public final void update() {
    }

    @Override
    public final void onReset() {
        this.stats = new int[42];
        int[] sizes = {3, 42};
        short[][] pools =
                (short[][])
                        Array.newInstance(
                                short.class,
                                sizes);

        short[] counts = new short[3];

        for (int i = 0; i < 38; i++) {
            if (this.attrs[i + 15] > 0) {
                int pool = -1;
                if (i < 30) pool = 0;
                if (i >= 30 && i < 38) pool = 1;
                if (i == 38) pool = 2;

                // Pool 0 collects at most 30 indices and pool 1 at most 8, so the 42-wide rows
                // hold them all.
                pools[pool][counts[pool]++] = (short) i;
            }
        }

        // trimming
        short[][] poolsTrim =
                new short[
                        3][];
        for (int i = 0; i < 3; i++) {
            poolsTrim[i] = new short[counts[i]];
            System.arraycopy(pools[i], 0, poolsTrim[i], 0, counts[i]);
        }
        // Whatever was gathered for pool 2 is replaced by attrs[53].
        poolsTrim[2] = new short[1];
        poolsTrim[2][0] = this.attrs[53];

        // cumulative thresholds from the last three attributes
        short[] threshold = new short[3];
        threshold[0] = this.attrs[this.attrs.length - 3];
        // Example: final attrs 50, 30 and 20 give thresholds 50, 80 and 100, so a roll of 65 picks
        // kind 1.
        threshold[1] = (short) (this.attrs[this.attrs.length - 2] + threshold[0]);
        threshold[2] = (short) (this.attrs[this.attrs.length - 1] + threshold[1]);

        for (int i = 0; i < 2; i++) {
            int roll = MathUtil.randomInt(0, 100);
            // If the roll reaches threshold[2], no branch matches and the slot keeps the kind from
            // its previous roll.
            if (roll < threshold[0]) {
                rollKinds[i] = 0;
            } else if (roll < threshold[1]) {
                rollKinds[i] = 1;
            } else if (roll < threshold[2]) {
                rollKinds[i] = 2;
            }

            switch (rollKinds[i]) {
                case 0 -> {
                    int pick = MathUtil.randomInt(0, poolsTrim[0].length - 1);
                    rollValues[i] = poolsTrim[0][pick];
                }
                case 1 -> {
                    int pick = MathUtil.randomInt(0, poolsTrim[1].length - 1);
                    // Pool 1 holds indices 30 to 37, so subtracting 30 gives 0 to 7.
                    rollValues[i] = poolsTrim[1][pick] - 30;
                }
                case 2 -> rollValues[i] = poolsTrim[2][0];
            }
        }
    }

    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    @Override
    public final boolean isHittable() {
        return false;
    }
}
