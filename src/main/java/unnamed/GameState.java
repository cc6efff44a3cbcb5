/*
 * Builds the game's single shared state: persistent progress in the "ff7_data" record store, plus
 * car and track tables read from a config file. Each load() call makes a new instance. On first
 * run it creates the store and writes the defaults in the same order as the ids 1 to 15 read
 * later; otherwise it reads those records back. It then fills the car and track arrays from
 * "/gameconfig1.cfg" and adds part bonuses from unlocked parts to each car's stats. save() writes
 * the progress fields back, and eventFlags, carUnlocks and trackAiCarIds are static, so they are
 * shared by every instance.
 */
package unnamed;

public final class GameState
{

    public int carCount;
    public int[][] carBaseStats;
    public int[][] carStats;
    public String[] carNames;
    public int trackCount;
    public int[] trackAiCarNums;
    public String[] trackNames;

    public int[] trackAidis, trackPolice;
    private int[] trackGotCarIds;
    public int[] trackTimes;
    public static int defaultLimit = 6;

    /**
     * Default has fourteen entries with only entry 0 set to 1; persisted as record 3.
     */
    public byte[] trackUnlocked =
{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public int[] trackCycleNums, trackModes;
    public static int[][] trackAiCarIds;
    public int[][] trackQuickRallySkills;

    public byte[] carsUnlocked =
    { 0, 1, -1, -1, -1, -1, -1, -1, 2 };
    public byte[] rewardCars =
    { 2, 3, 4, -1, 5, -1, 7, -1 };

    public int gold = 0;
    public int achievementPoints = 0;
    public int openingSeen;
    public int storyTrack = 0;
    public int raceTrack = 0;
    public static byte[] eventFlags = new byte[19];

    public int raceCount = 0;
    public int soundVolume = 100;
    public int medals = 0;
    /**
     * Default of 180000 for each of the eight entries; persisted as record 9.
     */
    public int[] recordTimes =
    { 180000, 180000, 180000, 180000, 180000, 180000, 180000, 180000 };
    public byte[] recordFlags =
    { 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * One row per car, read in load() as seven groups of three levels (21 columns), where a value
     * of 1 marks an unlocked level; static and saved as record 11.
     */
    public static byte[][] carUnlocks = new byte[8][21];
    public byte[][] trophies = new byte[6][2];
    public int[] smsSent = new int[4];

    public int quickRaceCount;

    /**
     * Replaced on every load(), so callers must use the returned object rather than an instance
     * kept from an earlier load.
     */
    private static GameState instance = null;

    private GameState()
    {
    }

    public static GameState load()
    {
        // Any in-memory progress not yet passed to save() is lost here, because the old instance
        // is dropped.
        instance = new GameState();
        GameState state = instance;
        String scoreFile = "/gameconfig1.cfg";
        // First run only: the field defaults above become the stored records, and the fields keep
        // those defaults.
        if (!AssetStore.exists("ff7_data"))
        {
            AssetStore.create("ff7_data");
            AssetStore.put("ff7_data", state.carsUnlocked);
            AssetStore.put("ff7_data", state.rewardCars);
            AssetStore.put("ff7_data", state.trackUnlocked);
            AssetStore.putInt("ff7_data", state.openingSeen);
            AssetStore.putInt("ff7_data", state.storyTrack);
            AssetStore.putInt("ff7_data", state.raceCount);
            AssetStore.put("ff7_data", eventFlags);
            AssetStore.putInt("ff7_data", state.gold);
            AssetStore.put("ff7_data", state.recordTimes);
            AssetStore.put("ff7_data", state.recordFlags);
            AssetStore.put("ff7_data", carUnlocks);
            AssetStore.put("ff7_data", state.trophies);
            AssetStore.putInt("ff7_data", state.achievementPoints);
            AssetStore.put("ff7_data", state.smsSent);
            AssetStore.putInt("ff7_data", state.quickRaceCount);
        } else
        {
            // Byte arrays come back through store and single ints through get, each by the same
            // position at which the first-run branch wrote them.
            state.carsUnlocked = AssetStore.store("ff7_data", 1);
            state.rewardCars = AssetStore.store("ff7_data", 2);
            state.trackUnlocked = AssetStore.store("ff7_data", 3);
            state.openingSeen = AssetStore.get("ff7_data", 4);
            state.storyTrack = AssetStore.get("ff7_data", 5);
            state.raceCount = AssetStore.get("ff7_data", 6);
            eventFlags = AssetStore.store("ff7_data", 7);
            state.gold = AssetStore.get("ff7_data", 8);
            state.recordTimes = AssetStore.getInts("ff7_data", 9);
            state.recordFlags = AssetStore.store("ff7_data", 10);
            // The column count is taken from the current array, 21, so the matrix is rebuilt with
            // the same width it was saved with.
            carUnlocks = AssetStore.getByteMatrix("ff7_data", 11, carUnlocks[0].length);
            state.trophies = AssetStore.getByteMatrix("ff7_data", 12, state.trophies[0].length);
            state.achievementPoints = AssetStore.get("ff7_data", 13);
            state.smsSent = AssetStore.getInts("ff7_data", 14);
            state.quickRaceCount = AssetStore.get("ff7_data", 15);
        }

        ConfigFile configFile = new ConfigFile(scoreFile);
        // The assignment runs before the null test, so a missing "AIskill" key leaves the 19
        // built-in skill values in place.
        if ((Options.aiSkills = configFile.getInts("AIskill")) == null)
        {
            Options.aiSkills = new int[]
            { 50, 55, 60, 65, 70, 80, 85, 90, 95, 100, 120, 140, 160, 180, 200, 220, 240, 280, 300 };
        }

        // These two counts size every per-car and per-track array below, so the config keys must
        // number cars and tracks from 0 up to count minus 1.
        int carCount = configFile.getInt("car.number");
        int trackCount = configFile.getInt("track.number");
        state.carCount = carCount;
        state.trackCount = trackCount;

        state.carNames = new String[state.carCount];
        state.carBaseStats = new int[state.carCount][];
        state.carStats = new int[state.carCount][];
        state.trackNames = new String[trackCount];
        state.trackAidis = new int[trackCount];
        state.trackPolice = new int[trackCount];
        state.trackGotCarIds = new int[trackCount];
        state.trackTimes = new int[trackCount];
        state.trackCycleNums = new int[trackCount];
        state.trackModes = new int[trackCount];
        state.trackAiCarNums = new int[trackCount];
        trackAiCarIds = new int[trackCount][];
        state.trackQuickRallySkills = new int[trackCount][];

        String prefix = "car.";
        for (int i = 0; i < state.carCount; ++i)
        {
            state.carNames[i] = configFile.getString(prefix + "car" + i + ".name");
            state.carBaseStats[i] = configFile.getInts(prefix + "car" + i + ".property");
            // Bonuses are added to carStats but computed from carBaseStats, so both start from the
            // same property values and bonuses do not compound on each other.
            state.carStats[i] = configFile.getInts(prefix + "car" + i + ".property");

            // cumulate unlocked parts bonus
            byte[] unlocks = carUnlocks[i];
            int curIdx;
            int curPart;
            // Each car's unlock row is read in groups of three: index / 3 is the part row of
            // CarTable.partBonuses, index % 3 the level, which picks one of the three percentages
            // after column 0. Index 7 gives part 2, level 1, column 2. This needs carUnlocks to have
            // at least carCount rows.
            for (curIdx = 0; curIdx < unlocks.length; ++curIdx)
            {
                // Only a value of exactly 1 grants a bonus, and any other byte is skipped.
                if (unlocks[curIdx] != 1)
                    continue;

                curPart = curIdx / 3;
                int curLvl = curIdx % 3;
                // Only stats 0 to 3 can receive a bonus, and only the stat whose index equals the
                // part's column 0.
                for (int curStat = 0; curStat < 4; ++curStat)
                {
                    if (curStat == CarTable.partBonuses[curPart][0])
                    {
                        // Integer arithmetic truncates: a base of 95 with a 5 percent bonus adds
                        // 95*5/100 = 4, and several unlocked levels of one part each add their own
                        // percentage of the base.
                        state.carStats[i][curStat] = state.carStats[i][curStat] + state.carBaseStats[i][curStat] * CarTable.partBonuses[curPart][curLvl + 1] / 100;
                    }
                }
            }
        }

        prefix = "track.";
        for (int i = 0; i < state.trackCount; ++i)
        {
            state.trackNames[i] = configFile.getString(prefix + "track" + i + ".name");
            state.trackAidis[i] = configFile.getInt(prefix + "track" + i + ".aidis");
            state.trackPolice[i] = configFile.getInt(prefix + "track" + i + ".police");
            state.trackGotCarIds[i] = configFile.getInt(prefix + "track" + i + ".gotCarID");
            state.trackTimes[i] = configFile.getInt(prefix + "track" + i + ".time");

            state.trackCycleNums[i] = configFile.getInt(prefix + "track" + i + ".cyclenum");
            state.trackModes[i] = configFile.getInt(prefix + "track" + i + ".mode");
            state.trackAiCarNums[i] = configFile.getInt(prefix + "track" + i + ".aiCarNum");
            // Stored in the static array, so every instance sees the AI car ids of the latest
            // load.
            trackAiCarIds[i] = configFile.getInts(prefix + "track" + i + ".ai_car_id");
            state.trackQuickRallySkills[i] = configFile.getInts(prefix + "track" + i + ".quick_rally_car_skill");
        }

        // The same object as state.
        return GameState.instance;
    }

    /**
     * Writes records 1..14 under the same ids load() reads; quickRaceCount (record 15) is left as
     * last created or written.
     */
    public final void save()
    {
        AssetStore.put("ff7_data", 1, this.carsUnlocked);
        AssetStore.put("ff7_data", 2, this.rewardCars);
        AssetStore.put("ff7_data", 3, this.trackUnlocked);
        // Single ints go through store and arrays through put, at the same ids load() reads them
        // from.
        AssetStore.store("ff7_data", 4, this.openingSeen);
        AssetStore.store("ff7_data", 5, this.storyTrack);
        AssetStore.store("ff7_data", 6, this.raceCount);
        AssetStore.put("ff7_data", 7, eventFlags);
        AssetStore.store("ff7_data", 8, this.gold);
        AssetStore.put("ff7_data", 9, this.recordTimes);
        AssetStore.put("ff7_data", 10, this.recordFlags);
        AssetStore.put("ff7_data", 11, carUnlocks);
        AssetStore.put("ff7_data", 12, this.trophies);
        AssetStore.store("ff7_data", 13, this.achievementPoints);
        AssetStore.put("ff7_data", 14, this.smsSent);
    }

}
