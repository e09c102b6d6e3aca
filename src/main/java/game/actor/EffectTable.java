/*
 * Holds five effect entries, each a '|'-separated string whose last field has an X placeholder,
 * with matching activated and level arrays; init does nothing.
 */
package game.actor;

public final class EffectTable {
    public static final String[] effectTexts = new String[]{"勇气|施加一个永久的勇气光环，提升主角的攻击力||施加一个永久的勇气光环，提升主角的X%攻击力", "专注|施加一个永久的专注光环，提升主角的命中率和闪避||施加一个永久的专注光环，提升主角的X%命中率和闪避", "知识|施加一个永久的知识光环，提升主角的暴击率||施加一个永久的知识光环，提升主角的X%暴击率", "祝福|施加一个永久的祝福光环，提升主角的防御和幸运值||施加一个永久的祝福光环，提升主角的X%防御和幸运值", "永生|施加一个永久的永生光环，提升主角的魔法和生命恢复速度||施加一个永久的永生光环，提升主角X%的魔法和生命恢复速度"};
    public static boolean[] activated = new boolean[effectTexts.length];
    public static int[] effectLevels = new int[effectTexts.length];

    public static void init() {
    }
}
