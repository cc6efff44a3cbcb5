package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The race (MainCanvas's game): load builds it over the ten loading steps, update runs and draws
 * one frame. The road is measured along its centre line: a car's position is a FixedVec3 with z
 * the distance from the start, x the offset across the road (+ right) and y the height of a car
 * knocked into the air, in metres as 20-bit fixed point. Car 0 is the player, 1..n the rivals.
 * Race time runs by frames, so it stands still while the race is paused or left for the shop.
 *
 * Data it reads:
 * /<track>.level   three bytes a road segment; each lap runs the segments in order:
 *                  length (unsigned, in 10 m), curve (signed, -9..9: a bend to the left < 0 or
 *                  right > 0, pushing cars outward), fork (signed: -1 none, 0..9 a fork at the
 *                  segment's end, taken with that digit key in the mine)
 * /<track>.cfg     width (road half-width, m), ground, road (colours), and money: prize (winning),
 *                  then the bonuses (GameState2's names): drift (a second of it), crash (a hit),
 *                  knockout (a rival knocked out), nitro (a burst), pass (an overtake), record
 * /<car>.cfg       model (.m2d name), color (the body: the model's colour 0)
 * .m2d             (Model.loadFile) header: length, width in dm; vertices x, y, z in dm (x right,
 *                  z forward, y unused); refs: sub-models; data: ops of an opcode and its bytes:
 *                  1 a b c  triangle of vertices a, b, c in the current colour
 *                  2 a b c d  quad
 *                  6 i 0 0  current colour = colours[i]
 *                  7 r v 1  refs[r] drawn at vertex v while the nitro burns
 */
public final class Audio {
    public static boolean paused;
    public static boolean raceActive;
    public static boolean keypadShown;
    public static int buttonWidth = 50;
    public static int buttonHeight = 17;
    public static int timeLimit;
    public static long aiDistance;
    public static long raceTime;
    public static int[] bonuses = new int[5];
    public Audio controller = this;                     // the player's controls, kept by the race itself
    public boolean locked;                              // no control while the car lies flipped
    public boolean ready;
    public TipDialog overlay;
    public int overlayState;
    public boolean quitRequested;

    /**
     * This is 1.0 in the 20-bit fixed point that positions, speeds and lengths use.
     */
    private static final long ONE = 1048576L;
    private static final int FRAME = 66;                // ms of race time a frame
    /**
     * A frame's time in fixed point: 1048576 * 66 / 1000 = 69206, about 0.066 s.
     */
    private static final long DT = ONE * FRAME / 1000;
    private static final int PX = 6;                    // pixels a metre
    private static final int CAR_Y = 250;               // screen row of the player's car
    private static Font font = Font.getFont(0, 1, 8);

    private int mode;                                   // 0 mine, 1 race, 2 chase
    private int laps;
    private byte[] road;
    private long lapLength;
    private long halfWidth;
    private ConfigFile track;
    private int groundColor;
    private int roadColor;
    private int[] forkZ;                                // metres into the lap
    private int[] forkKey;

    private int cars;
    private FixedVec3[] pos;
    private long[] speed;
    private int[] heading;                              // degrees from the road's direction, + right
    private long[] cruise;
    private long[] lane;
    private int[] damage;
    private int[] flight;                               // frames a knocked-out rival is still in the air
    private boolean[] out;
    private boolean[] ahead;
    private Model[] models;
    private int[] colors;
    private int[] stats;                                // carStats: 0 top speed km/h, 1 acceleration, 2 handling, 3 nitro
    private long top;

    private int stage;                                  // 0 tips, 1 countdown, 2 racing, 3 finish banner
    private Counter timer = new Counter();
    private int[] tips;
    private int tipIndex;
    private boolean forkTipShown;
    private int nitro = 300;                            // three levels of 100
    private int refill;
    private int boost;
    private int boostLevel;
    private int gear = 1;
    private int flip;
    private int forks;
    private int shake;
    private int drift;                                  // frames of drifting
    private boolean drifting;
    private int hits;
    private int knocked;
    private int bursts;
    private int passed;
    private int place = 1;
    private boolean won;

    public static void setPaused(boolean paused) {
        Audio.paused = paused;
    }

    /**
     * One loading step: 10 the track, 20 its lap and forks, 30 the player's car, 40..60 a rival
     * each, 100 the tips of the start.
     */
    public final void load(MenuData level, int progress) {
        switch (progress) {
            case 10:
                paused = false;
                keypadShown = false;
                raceActive = false;
                raceTime = 0;
                MainCanvas.cleared = false;
                MainCanvas.scoreAccumulator = 0;
                for (int i = 0; i < 5; i++) {
                    bonuses[i] = 0;
                    MainCanvas.bonusCounts[i] = 0;
                }
                new MathTables();
                mode = MainCanvas.controlMode;
                laps = level.itemIds[0];
                road = level.data;
                track = level.owner;
                // The config gives the half-width in whole metres; from here on it is fixed point.
                halfWidth = track.getInt("width") * ONE;
                groundColor = track.getInt("ground");
                roadColor = track.getInt("road");
                break;
            case 20:
                forkZ = new int[0];
                forkKey = new int[0];
                int z = 0;
                for (int i = 0; i < road.length; i += 3) {
                    // The length byte is unsigned and counts 10 m, so z is in metres at each
                    // segment's end. For example, lengths 20 and 15 end the segments at 200 m and
                    // 350 m, and the lap is 350 m.
                    z += (road[i] & 0xff) * 10;
                    // A fork byte of -1 means no fork; a fork sits at its segment's end.
                    if (road[i + 2] >= 0) {
                        forkZ = DrawUtil.appendInt(forkZ, z);
                        forkKey = DrawUtil.appendInt(forkKey, road[i + 2]);
                    }
                }
                lapLength = z * ONE;
                break;
            case 30:
                // itemIds holds the laps at index 0, then three values a rival from index 2. A
                // length of 11 gives 3 rivals, 4 cars. Only steps 40, 50 and 60 load rivals.
                cars = 1 + (level.itemIds.length - 2) / 3;
                pos = new FixedVec3[cars];
                speed = new long[cars];
                heading = new int[cars];
                cruise = new long[cars];
                lane = new long[cars];
                damage = new int[cars];
                flight = new int[cars];
                out = new boolean[cars];
                ahead = new boolean[cars];
                models = new Model[cars];
                colors = new int[cars];
                stats = MainCanvas.saveData.carStats[MainCanvas.stageIndices[0]];
                // km/h becomes m/s as * 10 / 36: 180 km/h is 50 m/s.
                top = stats[0] * ONE * 10 / 36;
                loadCar(0, level.labels[0]);
                pos[0] = new FixedVec3();
                break;
            case 40:
            case 50:
            case 60:
                // a rival a step: its car, its cruising speed from its skill, its lane from the random value
                int i = progress / 10 - 3;
                if (i < cars) {
                    // Rival i's three values are a label index, a skill index and a lane value,
                    // starting at 2, 5 or 8.
                    int p = 2 + (i - 1) * 3;
                    loadCar(i, level.labels[level.itemIds[p]]);
                    cruise[i] = top * Options.aiSkills[level.itemIds[p + 1]] / 100;
                    // Lane value 2 is the centre line; each step moves a third of the half-width.
                    // Value 0 sits 2/3 left, value 4 sits 2/3 right.
                    lane[i] = (level.itemIds[p + 2] - 2) * halfWidth / 3;
                    // in a chase the rivals start well ahead; otherwise on the grid in front of the player
                    long start = mode == 2 ? i * 30 + level.itemIds[p + 2] * 5 : i * 6;
                    pos[i] = new FixedVec3(lane[i], 0, start * ONE);
                    ahead[i] = true;
                }
                break;
            case 100:
                if (mode == 0) {
                    tips = new int[] { 3 };
                } else if (mode == 1) {
                    tips = new int[] { 7, 6 };
                } else {
                    tips = new int[] { 5, 6 };
                }
                break;
            default:
                break;
        }
    }

    private void loadCar(int i, String path) {
        ConfigFile car = new ConfigFile(path);
        models[i] = Model.get(car.getString("model"));
        colors[i] = car.getInt("color");
    }

    public final void update(Graphics g, int keys) {
        if (!paused) {
            if (overlay != null) {
                // the pause menu closed the tip
                closeTip();
            } else if (!step(keys)) {
                return;
            }
        }
        draw(g);
        if ((overlay != null) && (MainCanvas.subMode == 1)) {
            overlay.render(g, keys);
            if (overlay.finished) {
                closeTip();
            }
        }
    }

    public final void dispose() {
        if (MainCanvas.musicPlayer != null) {
            MainCanvas.musicPlayer.stop();
        }
        raceActive = false;
        keypadShown = false;
        MainCanvas.shaking = false;
        overlay = null;
        models = null;
        pos = null;
    }

    private void showTip(int type) {
        setPaused(true);
        MainCanvas.subMode = 1;
        overlay = new TipDialog(type);
        overlayState = type;
    }

    private void closeTip() {
        overlay = null;
        overlayState = 0;
        setPaused(false);
        MainCanvas.subMode = -1;
        GameCore.clearKeys();
    }

    /**
     * One frame of the race; false once the finish has freed it.
     */
    private boolean step(int pressed) {
        // pressed holds only this frame's new presses; held keys are added for steering. Nitro,
        // gear and the digits read pressed, so one press acts once.
        int keys = pressed | GameCore.getHeldKeys();
        if ((shake > 0) && (--shake == 0)) {
            MainCanvas.shaking = false;
        }
        switch (stage) {
            case 0:
                if (tipIndex < tips.length) {
                    showTip(tips[tipIndex++]);
                } else {
                    stage = 1;
                    // 45 frames is about 3 s; drawHud shows (counter + 14) / 15, so the count
                    // reads 3, 2, 1.
                    timer.counter = 45;
                }
                return true;
            case 1:
                if (--timer.counter <= 0) {
                    stage = 2;
                    ready = true;
                    raceActive = true;
                    if (MainCanvas.musicPlayer != null) {
                        MainCanvas.musicPlayer.start();
                    }
                }
                return true;
            case 3:
                // The finish banner stays 20 frames, about 1.3 s.
                if (--timer.counter > 0) {
                    return true;
                }
                // a demo race starts again instead of showing the results
                if ("Y".equals(GameCore.midlet.getAppProperty("UNITYDEMOMODE"))) {
                    quitRequested = true;
                    return true;
                }
                MainCanvas.changeState((byte) 13);
                return false;
            default:
                break;
        }
        // Only stage 2 gets here, so race time stands still through the tips, the countdown and
        // the banner.
        raceTime += FRAME;
        // a burst of nitro takes a level and burns 2 s; fired again while burning it burns hotter,
        // up to level 3; the levels refill while none burns, as fast as the car's nitro stat allows
        // (100: one a frame)
        if (boost > 0) {
            if (--boost == 0) {
                boostLevel = 0;
            }
        } else if (nitro < 300) {
            // Refill adds the nitro stat every frame, and each 100 adds one point. With a stat of
            // 50, one level (100 points) takes 200 frames.
            refill += stats[3];
            nitro = Math.min(300, nitro + refill / 100);
            refill %= 100;
        }
        if (flip > 0) {
            if (--flip == 0) {
                locked = false;
            }
        } else {
            // Either key bit in 0x10020 fires a burst. No burst fires while the number pad shows.
            if (((pressed & 0x10020) != 0) && (nitro >= 100) && (!keypadShown)) {
                nitro -= 100;
                bursts++;
                // A burst lasts 30 frames, about 2 s; firing again restarts that time.
                boost = 30;
                if (boostLevel < 3) {
                    boostLevel++;
                }
            }
            if (mode == 0) {
                // the mine steers itself; the driver shifts up while the gauge is green
                if (((pressed & 0x1000) != 0) && (gear < 5) && (rpm() >= 80)) {
                    gear++;
                }
                // The mine steers 4 degrees back a metre off the centre line, at most 20: 2 m
                // right gives -8.
                heading[0] = clamp((int) (-pos[0].xComp * 4 / ONE), 20);
            } else {
                // Handling 100 turns 4 degrees a frame, up to 25 degrees either way.
                int turn = stats[2] / 25;
                if ((keys & 0x4000) != 0) {
                    heading[0] = clamp(heading[0] - turn, 25);
                } else if ((keys & 0x8000) != 0) {
                    heading[0] = clamp(heading[0] + turn, 25);
                } else {
                    // With no steering key, heading eases back toward 0 by at most turn and never
                    // overshoots: 3 with turn 4 becomes 0.
                    heading[0] -= clamp(heading[0], turn);
                }
            }
            // Each boost level adds 25% to the limit: level 3 gives 175% of top.
            long limit = top * (100 + 25 * boostLevel) / 100;
            if (mode == 0) {
                limit = limit * gear / 5;
            }
            if (Math.abs(pos[0].xComp) > halfWidth) {
                // Off the road the limit drops to 40%.
                limit = limit * 2 / 5;
            }
            // Acceleration is stats[1] / 20 m/s², tripled while nitro burns. approach brakes twice
            // as fast as it speeds up.
            speed[0] = approach(speed[0], limit, stats[1] * ONE / 20 * (boost > 0 ? 3 : 1));
        }
        // a drift: fast through a bend, steered hard into it
        int bend = curveAt(pos[0].zComp);
        // A bend with heading toward the same side gives a positive product, so the car must be
        // steered into the bend.
        drifting = (flip == 0) && (bend * heading[0] > 0) && (Math.abs(heading[0]) >= 10) && (speed[0] >= top * 4 / 5);
        if (drifting) {
            drift++;
        }
        // The player moves before the rivals, and collide then sees every car's new position.
        move(0);
        for (int i = 1; i < cars; i++) {
            drive(i);
        }
        if (flip == 0) {
            collide();
        }
        // False means the fork tip just opened. The frame ends there, before any place or finish
        // check.
        if ((mode == 0) && (forkZ.length > 0) && (flip == 0) && (!fork(pressed))) {
            return true;
        }
        long total = laps * lapLength;
        place = 1;
        for (int i = 1; i < cars; i++) {
            if (out[i]) {
                continue;
            }
            // Knocked-out rivals neither count toward place nor give overtakes.
            boolean now = pos[i].zComp > pos[0].zComp;
            // Each change from ahead to behind counts, so passing the same rival twice counts
            // twice.
            if (ahead[i] && !now) {
                passed++;
            }
            ahead[i] = now;
            if (now) {
                place++;
            }
            // a rival over the line first decides the race
            if (pos[i].zComp >= total) {
                end(false);
                return true;
            }
        }
        // A chase is won only by knocking out every rival; reaching the line first loses it.
        if ((mode == 2) && (knocked == cars - 1)) {
            end(true);
        } else if (pos[0].zComp >= total) {
            end(mode != 2);
        } else if ((timeLimit > 0) && (raceTime >= timeLimit)) {
            end(false);
        }
        return true;
    }

    private static int clamp(int value, int limit) {
        return value > limit ? limit : (value < -limit ? -limit : value);
    }

    private static long approach(long value, long target, long accel) {
        // Step is accel times a frame's time: 5 m/s² gives about 0.33 m/s a frame.
        long step = FixedMath.mul(accel, DT);
        if (value < target) {
            return Math.min(target, value + step);
        }
        return Math.max(target, value - 2 * step);
    }

    /**
     * The mine's rev gauge in percent of the gear's top speed; green from 80.
     */
    private int rpm() {
        // The divisor is the gear's share of top speed: gear 2 at a top of 50 m/s gives 20 m/s, so
        // 16 m/s reads 80.
        return (int) (speed[0] * 100 / (top * gear / 5));
    }

    private int curveAt(long z) {
        // The position wraps into one lap, negative z included: with a 350 m lap, z of 400 m reads
        // the segment at 50 m.
        long at = ((z % lapLength) + lapLength) % lapLength;
        for (int i = 0; i < road.length; i += 3) {
            at -= (road[i] & 0xff) * 10 * ONE;
            if (at < 0) {
                return road[i + 1];
            }
        }
        return 0;
    }

    private void move(int i) {
        // The table index runs 0..359 for any heading from -360 up: -25 becomes 335.
        int a = (heading[i] + 360) % 360;
        // sin gives the x (sideways) part and cos the z (forward) part.
        FixedVec3 velocity = new FixedVec3(FixedMath.mul(speed[i], MathTables.sin[a]), 0, FixedMath.mul(speed[i], MathTables.cos[a]));
        if ((i == 0) && (mode != 0)) {
            // a bend pushes the player outward, more the faster
            velocity.xComp -= FixedMath.mul(speed[i], speed[i]) * curveAt(pos[i].zComp) / 2500;
        }
        // Speeds are per second; scaling by DT turns them into this frame's metres.
        velocity.scale(DT);
        pos[i].add(velocity);
        // The wall stands 4 m beyond the road's edge. Each frame a car scrapes it, the car loses
        // an eighth of its speed.
        long wall = halfWidth + 4 * ONE;
        if (Math.abs(pos[i].xComp) > wall) {
            pos[i].xComp = pos[i].xComp > 0 ? wall : -wall;
            speed[i] -= speed[i] / 8;
        }
    }

    /**
     * A rival: its cruising speed, eased while it is more than aiDistance ahead of the player and
     * raised while more than aiDistance behind, so it stays in the race; it keeps to its lane.
     */
    private void drive(int i) {
        if (out[i]) {
            if (flight[i] > 0) {
                flight[i]--;
                // The height forms an arc over the 20 frames, f(20-f)/8 m, which peaks at 12.5 m
                // at f = 10 and ends at 0. With 36 degrees a frame the car spins twice.
                pos[i].yComp = flight[i] * (20 - flight[i]) * ONE / 8;
                heading[i] += 36;
                move(i);
            }
            return;
        }
        long want = cruise[i];
        long gap = pos[i].zComp - pos[0].zComp;
        // aiDistance is in the same fixed point as z.
        if (gap < -aiDistance) {
            want = want * 3 / 2;
        } else if (gap > aiDistance) {
            want = want * 3 / 4;
        }
        speed[i] = approach(speed[i], want, 5 * ONE);
        // A rival steers 4 degrees a metre toward its lane, at most 10 degrees.
        heading[i] = clamp((int) ((lane[i] - pos[i].xComp) * 4 / ONE), 10);
        move(i);
    }

    /**
     * Cars whose boxes (the models' length and width) touch swap speeds and are shoved apart; in a
     * chase each hit damages the rival by the closing speed (km/h), and 60 knocks it out.
     */
    private void collide() {
        FixedVec3 p = pos[0];
        for (int i = 1; i < cars; i++) {
            if (out[i]) {
                continue;
            }
            FixedVec3 r = pos[i];
            long dx = r.xComp - p.xComp;
            long dz = r.zComp - p.zComp;
            // header[0] is the length in dm, so the sum / 20 is half of both lengths in metres: 40
            // dm and 44 dm give 4.2 m. header[1] is the width, taken the same way.
            long length = (models[0].header[0] + models[i].header[0]) * ONE / 20;
            if ((Math.abs(dz) >= length) || (Math.abs(dx) >= (models[0].header[1] + models[i].header[1]) * ONE / 20)) {
                continue;
            }
            // The closing speed goes from m/s to km/h by * 36 / 10.
            int closing = (int) (Math.abs(speed[0] - speed[i]) * 36 / 10 / ONE);
            long s = speed[0];
            speed[0] = speed[i];
            speed[i] = s;
            // The car behind is set one length back from the car ahead, so the two separate and
            // the same pair does not hit again next frame.
            if (dz >= 0) {
                r.zComp = p.zComp + length;
            } else {
                p.zComp = r.zComp + length;
            }
            // The rival is shoved 1.5 m to its own side and the player 0.5 m to the other side.
            long side = dx >= 0 ? ONE : -ONE;
            r.xComp += side * 3 / 2;
            p.xComp -= side / 2;
            hits++;
            shake = 5;
            MainCanvas.shaking = true;
            if (mode == 2) {
                damage[i] += closing;
                if (damage[i] >= 60) {
                    out[i] = true;
                    // The rival flies 20 frames, the arc that drive plays out.
                    flight[i] = 20;
                    knocked++;
                }
            }
        }
    }

    /**
     * The mine's forks: the number pad shows 80 m before one (tip 4 first, at the first fork); the
     * right digit takes it, a wrong one or none by the fork flips the car. False while a tip shows.
     */
    private boolean fork(int pressed) {
        // forks counts every fork passed over all laps. With 2 forks a lap, forks = 3 means the
        // fork at index 1 in the second lap.
        int k = forks % forkZ.length;
        long at = (forks / forkZ.length) * lapLength + forkZ[k] * ONE;
        if (!keypadShown) {
            if (at - pos[0].zComp <= 80 * ONE) {
                if (!forkTipShown) {
                    forkTipShown = true;
                    // The tip shows once, at the first fork; the pad opens the frame after the tip
                    // closes.
                    showTip(4);
                    return false;
                }
                keypadShown = true;
            }
            return true;
        }
        // The low ten bits are one a digit, bit d for digit d. Only a single, right digit takes
        // the fork; two digits at once count as wrong.
        int digits = pressed & 0x3ff;
        if (digits == 1 << forkKey[k]) {
            keypadShown = false;
            forks++;
        } else if ((digits != 0) || (pos[0].zComp >= at)) {
            keypadShown = false;
            forks++;
            // The flip lasts 30 frames, about 2 s. The car stops in first gear and its nitro burst
            // ends.
            flip = 30;
            locked = true;
            speed[0] = 0;
            gear = 1;
            boost = 0;
            boostLevel = 0;
        }
        return true;
    }

    /**
     * The finish: the result and the money won (the prize for a win and the bonuses), then a
     * short banner before the results (state 13).
     */
    private void end(boolean won) {
        this.won = won;
        stage = 3;
        timer.counter = 20;
        ready = false;
        keypadShown = false;
        raceActive = false;
        shake = 0;
        MainCanvas.shaking = false;
        if (MainCanvas.musicPlayer != null) {
            MainCanvas.musicPlayer.stop();
        }
        MainCanvas.cleared = won;
        // Fifteen frames are about one second: 45 drifting frames pay the drift bonus 3 times.
        bonuses[0] = drift / 15 * track.getInt("drift");
        bonuses[1] = hits * track.getInt("crash") + knocked * track.getInt("knockout");
        bonuses[2] = bursts * track.getInt("nitro");
        bonuses[3] = passed * track.getInt("pass");
        bonuses[4] = track.getInt("record");
        MainCanvas.scoreAccumulator = won ? track.getInt("prize") : 0;
        for (int i = 0; i < 4; i++) {
            MainCanvas.bonusCounts[i] = bonuses[i];
            MainCanvas.scoreAccumulator += bonuses[i];
        }
        // The gold total is capped at 999999.
        MainCanvas.saveData.gold = Math.min(999999, MainCanvas.saveData.gold + MainCanvas.scoreAccumulator);
    }

    private void draw(Graphics g) {
        int w = MainCanvas.screenWidth;
        int h = MainCanvas.screenHeight;
        g.setFont(font);
        g.setColor(groundColor);
        g.fillRect(0, 0, w, h);
        // the road in 8-pixel strips from the bottom up; bends ahead curve it
        long pz = pos[0].zComp;
        // The road's half-width goes from fixed-point metres to pixels at 6 px a metre.
        int hw = (int) (halfWidth * PX / ONE);
        int[] centre = new int[h / 8 + 1];
        int bend = 0;
        int offset = 0;
        for (int k = 0; k < centre.length; k++) {
            int y = h - 8 * k - 8;
            // This is the distance at the strip's middle: 6 pixels above the car's row are one
            // metre ahead.
            long z = pz + (CAR_Y - y - 4) * ONE / PX;
            // Only strips ahead of the car bend, and the curvature adds up, so the offset grows
            // the farther ahead the strip is. The / 256 turns it into pixels.
            if (y < CAR_Y) {
                bend += curveAt(z) * 12;
                offset += bend;
            }
            int c = w / 2 + offset / 256;
            centre[k] = c;
            g.setColor(roadColor);
            g.fillRect(c - hw, y, 2 * hw, 8);
            // Bit 21 flips every 2 m, so the kerb alternates red and white each 2 m.
            g.setColor(((z >> 21) & 1) == 0 ? 0xd02020 : 0xffffff);
            g.fillRect(c - hw - 3, y, 3, 8);
            g.fillRect(c + hw, y, 3, 8);
            // Shifted by 2/3 m, a lapAt under 4/3 m means the strip lies within 2/3 m of the lap's
            // start, where the chequered line is drawn.
            long lapAt = ((z + ONE * 2 / 3) % lapLength + lapLength) % lapLength;
            if (lapAt < ONE * 4 / 3) {
                for (int x = c - hw; x < c + hw; x += 8) {
                    g.setColor(((x - c + hw) / 8) % 2 == 0 ? 0xffffff : 0);
                    g.fillRect(x, y, 8, 8);
                }
            } else if ((z / ONE / 3) % 2 == 0) {
                g.setColor(0xe0e0e0);
                g.fillRect(c - 1, y, 2, 8);
            }
            if (mode == 0) {
                for (int f = 0; f < forkZ.length; f++) {
                    // The fork sign with its digit shows within 2/3 m of the fork.
                    if (Math.abs(lapAt - forkZ[f] * ONE) < ONE * 2 / 3) {
                        g.setColor(0xffd000);
                        g.fillRect(c + hw + 4, y - 10, 18, 18);
                        g.setColor(0);
                        g.drawString("" + forkKey[f], c + hw + 13, y - 8, 17);
                    }
                }
            }
        }
        // Cars are drawn from the last to the first, so the player's car, car 0, ends on top.
        for (int i = cars - 1; i >= 0; i--) {
            // A knocked-out rival stays visible only while it is still in the air.
            if (out[i] && (flight[i] == 0)) {
                continue;
            }
            // A car 10 m ahead of the player is drawn 60 pixels above the car row, at 190.
            int y = CAR_Y - (int) ((pos[i].zComp - pz) * PX / ONE);
            if ((y < -30) || (y > h + 30)) {
                continue;
            }
            int k = (h - y) / 8;
            // A car off the drawn strips takes the screen's centre as its road centre.
            int c = (k >= 0) && (k < centre.length) ? centre[k] : w / 2;
            // A flipped car spins 24 degrees for each remaining flip frame.
            int angle = heading[i] + (i == 0 ? flip * 24 : 0);
            // The scale grows 8% a metre of height: 12.5 m up draws the car at 200%.
            drawModel(g, models[i], colors[i], c + (int) (pos[i].xComp * PX / ONE), y, angle, 100 + (int) (pos[i].yComp * 8 / ONE), (i == 0) && (boost > 0));
        }
        drawHud(g, w, h);
    }

    /**
     * A model seen from above at sx, sy, turned by angle degrees, scale in percent; vertices are
     * in decimetres.
     */
    private static void drawModel(Graphics g, Model m, int body, int sx, int sy, int angle, int scale, boolean flame) {
        int a = (angle % 360 + 360) % 360;
        // PX * scale / 1000 turns decimetres into pixels at the scale percent: at 100% a decimetre
        // is 0.6 px. The shift by 20 below drops the fixed point.
        long sin = MathTables.sin[a] * PX * scale / 1000;
        long cos = MathTables.cos[a] * PX * scale / 1000;
        int n = m.vertices.length / 3;
        int[] xs = new int[n];
        int[] ys = new int[n];
        for (int v = 0; v < n; v++) {
            long vx = m.vertices[v * 3];
            long vz = m.vertices[v * 3 + 2];
            xs[v] = sx + (int) ((vx * cos + vz * sin) >> 20);
            // Screen y grows downward, so forward z is subtracted.
            ys[v] = sy + (int) ((vx * sin - vz * cos) >> 20);
        }
        int j = 0;
        int[] e;
        while ((e = m.readEntry(j)) != null) {
            j += Model.count;
            switch (e[0]) {
                case 1:
                    g.fillTriangle(xs[e[1]], ys[e[1]], xs[e[2]], ys[e[2]], xs[e[3]], ys[e[3]]);
                    break;
                case 2:
                    g.fillTriangle(xs[e[1]], ys[e[1]], xs[e[2]], ys[e[2]], xs[e[3]], ys[e[3]]);
                    g.fillTriangle(xs[e[1]], ys[e[1]], xs[e[3]], ys[e[3]], xs[e[4]], ys[e[4]]);
                    break;
                case 6:
                    // Colour index 0 is always the car's body colour from its config.
                    g.setColor(e[1] == 0 ? body : m.colors[e[1]]);
                    break;
                case 7:
                    if (flame) {
                        int v = e[2];
                        // The flame sub-model is drawn with flame off, so it cannot draw its own
                        // sub-models.
                        drawModel(g, m.refs[e[1]], body, xs[v], ys[v], angle, scale, false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lap, place (knock-outs in a chase), time, speed, nitro, the mine's gear and gauge, the soft
     * keys, the number pad at a fork, the countdown and the finish.
     */
    private void drawHud(Graphics g, int w, int h) {
        g.setColor(0);
        g.fillRect(0, 0, w, 18);
        g.fillRect(0, h - 18, w, 18);
        g.setColor(0xffffff);
        // After the last lap the counter stays at laps.
        int lap = (int) Math.min(laps, pos[0].zComp / lapLength + 1);
        g.drawString("圈 " + lap + "/" + laps, 4, 2, 20);
        g.drawString(mode == 2 ? "撞飞 " + knocked + "/" + (cars - 1) : "名次 " + place + "/" + cars, 70, 2, 20);
        g.drawString(MainCanvas.formatTime((int) raceTime), w - 4, 2, 24);
        if ((timeLimit > 0) && (timeLimit - raceTime < 10000) && (stage == 2)) {
            g.setColor(0xff3030);
            // The remaining seconds round up and show only in the last 10 s of racing.
            g.drawString("剩余 " + (timeLimit - raceTime + 999) / 1000 + " 秒", w / 2, 22, 17);
        }
        MainCanvas.fontResource.drawText(g, "暂停", 2, h - 15, 33, 14, false, 16777215);
        MainCanvas.fontResource.drawText(g, "商店", w - 2, h - 15, 33, 14, false, 16777215, 24);
        // the nitro button: a cell a level
        int bx = 35;
        for (int i = 0; i < 3; i++) {
            // Each cell fills with its own level: nitro 250 shows full, full, half.
            int fill = Math.max(0, Math.min(100, nitro - i * 100)) * (buttonWidth / 3 - 2) / 100;
            g.setColor(0x404040);
            g.fillRect(bx + 1 + i * (buttonWidth / 3), h - buttonHeight + 3, buttonWidth / 3 - 2, buttonHeight - 6);
            g.setColor(boost > 0 ? 0xff8000 : 0x00c0ff);
            g.fillRect(bx + 1 + i * (buttonWidth / 3), h - buttonHeight + 3, fill, buttonHeight - 6);
        }
        g.setColor(0xffffff);
        g.drawString((int) (speed[0] * 36 / 10 / ONE) + " km/h", w / 2 + 40, h - 16, 24);
        if (mode == 0) {
            g.drawString("档 " + gear, 4, 24, 20);
            int level = Math.min(100, rpm());
            g.setColor(0x404040);
            g.fillRect(w - 16, 40, 10, 100);
            g.setColor(level >= 80 ? 0x00e000 : 0xe0e000);
            g.fillRect(w - 16, 140 - level, 10, level);
            g.setColor(0x00e000);
            g.drawRect(w - 17, 39, 11, 21);
        }
        if (keypadShown) {
            int[] keyX = { 50, 100, 150, 50, 100, 150, 50, 100, 150, 100 };
            int[] keyY = { 110, 110, 110, 160, 160, 160, 210, 210, 210, 260 };
            // Screens 360 pixels wide get the pad moved right and down.
            if (w == 360) {
                keyX = new int[] { 100, 150, 200, 100, 150, 200, 100, 150, 200, 150 };
                keyY = new int[] { 160, 160, 160, 210, 210, 210, 260, 260, 260, 310 };
            }
            for (int i = 0; i < 10; i++) {
                g.setColor(0x303030);
                g.fillRect(keyX[i], keyY[i], 42, 42);
                g.setColor(0xffffff);
                g.drawRect(keyX[i], keyY[i], 42, 42);
                // Keys 0..8 show digits 1..9 and key 9 shows 0, like a phone pad.
                g.drawString("" + (i + 1) % 10, keyX[i] + 21, keyY[i] + 14, 17);
            }
            DrawUtil.drawOutlinedString(g, "岔路！快按 " + forkKey[forks % forkZ.length], w / 2, keyY[0] - 20, 17, 0, 0xffd000);
        }
        if (flip > 0) {
            DrawUtil.drawOutlinedString(g, "翻车！", w / 2, 80, 17, 0, 0xff3030);
        } else if (drifting) {
            DrawUtil.drawOutlinedString(g, "漂移！", w / 2, 80, 17, 0, 0x00e0ff);
        }
        if (stage == 1) {
            DrawUtil.drawOutlinedString(g, "" + (timer.counter + 14) / 15, w / 2, 100, 17, 0, 0xffd000);
        } else if (stage == 3) {
            // A loss shows time-up when the time limit ran out, and failure otherwise.
            String text = won ? "到达终点" : ((timeLimit > 0) && (raceTime >= timeLimit) ? "时间到" : "比赛失败");
            DrawUtil.drawOutlinedString(g, text, w / 2, 100, 17, 0, 0xffd000);
        }
    }
}
