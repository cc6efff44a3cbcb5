/*
 * Holds a menu's raw byte data, its owning ConfigFile, its labels and its item ids, exactly as
 * given to the constructor; optionValues is not assigned here.
 */
package unnamed;

public final class MenuData {
    public int[][] optionValues;
    public String[] labels;
    public int[] itemIds;
    public byte[] data;
    public ConfigFile owner;
    private static String[][] menuNames = new String[][]{{"Resume Race"}, {"Restart Race"}, {"Sound", "OFF", "ON"}, {"Abort Race"}, {"Exit To Main menu"}, {"Exit Game"}};

    public MenuData(byte[] data, ConfigFile owner, String[] labels, int[] itemIds) {
        this.data = data;
        this.owner = owner;
        this.labels = labels;
        this.itemIds = itemIds;
    }
}
