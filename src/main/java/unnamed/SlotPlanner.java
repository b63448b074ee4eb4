/*
 * Keeps the racing game's championship state: unlocked cars and tracks, points and progress per
 * cup, best lap times and the stored settings. The cup layout comes from Engine.levelData, where
 * each cup row holds an unlock threshold and two text ids, followed by one track, race type and
 * lap count triple per race. initialize must run first, because it allocates every array sized
 * from that data and then resets and loads saves. A race goes through chooseRace, assignCars and
 * then postResults, which fills the result rows, awards cup points in cup mode and saves. Progress
 * is stored in one record, and settings with lap records in another.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SlotPlanner extends Subsystem {
    /**
     * Selects the branch in chooseRace and postResults; initialize sets it to -1, which matches no
     * case in either switch.
     */
    public byte gameMode;
    public byte raceType;
    public int lapCount;
    public int eliminatedCount;
    public int difficulty;
    public int region;
    public int track;
    public int playerCar;
    public int[] racerCars;
    /**
     * Indexed by racer slot, with slot 0 being the player; fillStandings reuses it as a slot list
     * sorted by points.
     */
    public int[] order;
    public int group;
    public int cup;
    public int raceIndex;
    /**
     * Indexed [group][cup][racer slot]: points gathered in the cup now being run, with slot 0 the
     * player.
     */
    private int[][][] cupPoints;
    private int[][] bestCupPoints;
    private int[][] racesRun;
    private int[][] cupCars;
    public int rivalCar;
    public boolean cupDone;
    public boolean saveExists;
    public int newCar;
    public int newTrack;
    public int newGroup;
    public int target;
    public int previousMedal;
    public static int playerPlace;
    public static long[][] bestLaps;
    public boolean newLapRecord;
    /**
     * Mode 0 keeps drawing random tracks until an unlocked one comes up, and demo mode then forces
     * track 0. Mode 1 reads the track, race type and laps from the current cup row at raceIndex.
     * Mode 2 only sets the race type and keeps the earlier track and lap count.
     */
    public final void chooseRace() {
	switch(this.gameMode) {
		case 0:
		    do 
			this.track = Midlet.random(9);
		    while(this.isTrackLocked(this.track));
		    if(AppConfig.demoMode > 0) this.track = 0;
		    this.lapCount = 2;
		    this.raceType = 0;
		    break;
		case 1:
		    this.track = this.trackOf(this.cup, this.raceIndex);
		    this.raceType = (byte)this.raceTypeOf(this.cup, this.raceIndex);
		    this.lapCount = this.lapsOf(this.cup, this.raceIndex);
		    break;
		case 2:
		    this.raceType = 2;
		    break;
	}
	playerPlace = 3;
    }
    /**
     * The allocation must come before resetProgress, resetAll and load, since all three index
     * these arrays. load then overwrites the defaults with any stored records.
     */
    public final int initialize() {
	this.rows = new long[6][2];
	this.times = new long[6];
	this.racerCars = new int[6];
	this.order = new int[6];
	SlotPlanner.bestLaps = new long[9][3];
	this.cupPoints = new int[SlotPlanner.groupCount()][][];
	this.bestCupPoints = new int[SlotPlanner.groupCount()][];
	this.racesRun = new int[SlotPlanner.groupCount()][];
	this.cupCars = new int[SlotPlanner.groupCount()][];
	for(int groupIndex = 0; groupIndex < SlotPlanner.groupCount(); ++groupIndex) {
	    this.bestCupPoints[groupIndex] = new int[SlotPlanner.rowCount(groupIndex)];
	    this.racesRun[groupIndex] = new int[SlotPlanner.rowCount(groupIndex)];
	    this.cupCars[groupIndex] = new int[SlotPlanner.rowCount(groupIndex)];
	    this.cupPoints[groupIndex] = new int[SlotPlanner.rowCount(groupIndex)][6];
	}
	AppConfig.settings = new int[15];
	this.resetProgress();
	this.resetAll();
	this.load();
	this.gameMode = (byte)-1;
	return 0;
    }
    public int ratio() {
	return 0;
    }
    /**
     * Clears the unlock bitmasks and best points. Demo mode unlocks only car 0 and track 0;
     * otherwise cars 0 and 1 and tracks 0, 1 and 3 start open.
     */
    public final void resetProgress() {
	this.newCar = -1;
	this.newTrack = -1;
	this.unlockedTracks = 0;
	this.unlockedCars = 0;
	for(int i = 0; i < SlotPlanner.groupCount(); ++i)
	    for(int j = 0; j < SlotPlanner.rowCount(i); ++j)
		this.bestCupPoints[i][j] = 0;
	if(AppConfig.demoMode > 0) {
	    this.unlockCar(0);
	    this.unlockTrack(0);
	}
	else {
	    this.unlockCar(1);
	    this.unlockCar(0);
	    this.unlockTrack(0);
	    this.unlockTrack(1);
	    this.unlockTrack(3);
	}
    }
    private static final int[] placePoints;
    public int unlockedTracks;
    public int unlockedCars;
    public int sortMode;
    public long[][] rows;
    public long[] times;
    public static final int groupCount() {
	return Engine.levelData.length;
    }
    public static int rowCount(final int groupIndex) {
	return Engine.levelData[groupIndex].length;
    }
    /**
     * Each race can give at most placePoints[0], which is 10. A cup row of length 18 holds
     * (18-3)/3 = 5 races, so it adds 50 to the total.
     */
    public final int maxTotalPoints() {
	int total = 0;
	for(int groupIndex = 0; groupIndex < SlotPlanner.groupCount(); ++groupIndex)
	    for(int rowIndex = 0; rowIndex < SlotPlanner.rowCount(groupIndex); ++rowIndex)
		total += (Engine.levelData[groupIndex][rowIndex].length - 3) / 3;
	total *= SlotPlanner.placePoints[0];
	return total;
    }
    public final int maxCupPoints(final int cupIndex) {
	return this.raceCount(cupIndex) * SlotPlanner.placePoints[0];
    }
    public final int maxGroupPoints(final int groupIndex) {
	int total = 0;
	for(int rowIndex = 0; rowIndex < SlotPlanner.rowCount(groupIndex); ++rowIndex)
	    total += (Engine.levelData[groupIndex][rowIndex].length - 3) / 3;
	total *= SlotPlanner.placePoints[0];
	return total;
    }
    /**
     * Sums best cup results, not the points of the cup in progress, so unlock checks only move
     * when a finished cup beats its old best.
     */
    public final int groupPoints(final int groupIndex) {
	int sum = 0;
	for(int rowIndex = 0; rowIndex < this.bestCupPoints[groupIndex].length; ++rowIndex)
	    sum += this.bestCupPoints[groupIndex][rowIndex];
	return sum;
    }
    public final int totalPoints() {
	int total = 0;
	for(int rowIndex = 0; rowIndex < this.bestCupPoints.length; ++rowIndex)
	    total += this.groupPoints(rowIndex);
	return total;
    }
    public final int bestPoints(final int rowIndex) {
	return this.bestCupPoints[this.group][rowIndex];
    }
    public final int raceCount(final int cupIndex) {
	return (Engine.levelData[this.group][cupIndex].length - 3) / 3;
    }
    public final int bestMedal(final int rowIndex) {
	// Scales points to a percentage in fixed point: 40 of 50 gives (40<<8)/50 = 204, and
	// 204*101>>8 = 80, which is medal 1. A full score works out to 101.
	return SlotPlanner.medalForPercent((this.bestPoints(rowIndex) << 8) / this.maxCupPoints(rowIndex) * 101 >> 8);
    }
    public final int medalFor(final int cupIndex, final int value) {
	return SlotPlanner.medalForPercent((value << 8) / this.maxCupPoints(cupIndex) * 101 >> 8);
    }
    /**
     * Returns -1 below 50, 0 for 50 to 69, 1 for 70 to 84 and 2 from 85 up.
     */
    public static final int medalForPercent(final int level) {
	int result = -1;
	if(level >= 85) result = 2;
	else if(level >= 70) result = 1;
	else if(level >= 50) result = 0;
	return result;
    }
    public final int cupNameText(final int rowIndex) {
	return Engine.levelData[this.group][rowIndex][1];
    }
    public final int cupDescriptionText(final int rowIndex) {
	return Engine.levelData[this.group][rowIndex][2];
    }
    /**
     * trackNames holds key and text id pairs. A key that is not found gives 0.
     */
    public static final int trackNameText(final int key) {
	boolean found = false;
	int value = 0;
	int i;
	for(i = 0; i < AppConfig.trackNames.length; i += 2)
	    if(AppConfig.trackNames[i] == key) {
		found = true;
		break;
	    }
	if(found) value = AppConfig.trackNames[i + 1];
	return value;
    }
    public final int trackOf(final int cupIndex, final int raceNumber) {
	// Race triples start at index 3, so race 1 of a cup reads track, type and laps from indexes 6,
	// 7 and 8.
	return Engine.levelData[this.group][cupIndex][raceNumber * 3 + 3 + 0];
    }
    public final int raceTypeOf(final int cupIndex, final int raceNumber) {
	return Engine.levelData[this.group][cupIndex][raceNumber * 3 + 3 + 1];
    }
    public final int lapsOf(final int cupIndex, final int raceNumber) {
	return Engine.levelData[this.group][cupIndex][raceNumber * 3 + 3 + 2];
    }
    public final boolean isGroupLocked(final int groupIndex) {
	// A group opens once the best-point total reaches Engine.limits for that group; isCupLocked
	// does the same check against element 0 of the cup row.
	if(this.totalPoints() >= Engine.limits[groupIndex]) return false;
	return true;
    }
    public final boolean isCupLocked(final int cupIndex) {
	if(this.totalPoints() >= Engine.levelData[this.group][cupIndex][0]) return false;
	return true;
    }
    public final int currentCupPoints() {
	return this.cupPoints[this.group][this.cup][0];
    }
    public final int racesRunAt(final int rowIndex) {
	return this.racesRun[this.group][rowIndex];
    }
    public final int currentRacesRun() {
	return this.racesRun[this.group][this.cup];
    }
    public final void loadCupCar() {
	this.playerCar = this.cupCars[this.group][this.cup];
    }
    public final void storeCupCar() {
	this.cupCars[this.group][this.cup] = this.playerCar;
    }
    public final void clearRacesRun() {
	this.racesRun[this.group][this.cup] = 0;
    }
    /**
     * Best cup points survive when GameScreen.cheatComplete is set, so a cheat that filled them is
     * not undone.
     */
    public final void resetAll() {
	this.group = 0;
	this.cup = 0;
	this.raceIndex = 0;
	this.difficulty = 1;
	SlotPlanner.playerPlace = 6;
	this.newLapRecord = false;
	this.cupDone = false;
	for(int i = 0; i < SlotPlanner.groupCount(); ++i) {
	    if(!GameScreen.cheatComplete)
		for(int j = 0; j < this.bestCupPoints[i].length; ++j)
		    this.bestCupPoints[i][j] = 0;
	    for(int j = 0; j < this.racesRun[i].length; ++j)
		this.racesRun[i][j] = 0;
	}
	this.clearCupPoints();
	this.saveExists = false;
    }
    /**
     * Slot 0 gets the player's car and, in race type 1, slot 1 gets the rival. The other slots
     * take ascending car ids that skip those cars. For example, player car 3 with no rival gives
     * slots 1 to 5 the cars 0, 1, 2, 4 and 5.
     */
    public final void assignCars() {
	int index = 1;
	this.racerCars[0] = this.playerCar;
	if(this.raceType == 1) {
	    this.chooseRival();
	    this.racerCars[1] = this.rivalCar;
	    ++index;
	}
	else this.rivalCar = -1;
	int next = 0;
	while(index < 6) {
	    while(next == this.racerCars[0] || this.raceType == 1 && next == this.racerCars[1]) ++next;
	    this.racerCars[index] = next;
	    ++next;
	    ++index;
	}
    }
    public final void clearCupPoints() {
	for(int i = 0; i < this.cupPoints.length; ++i)
	    for(int j = 0; j < this.cupPoints[i].length; ++j)
		for(int k = 0; k < this.cupPoints[i][j].length; ++k)
		    this.cupPoints[i][j][k] = 0;
    }
    public final void clearCupPointsFor(final int groupIndex, final int rowIndex) {
	for(int index = 0; index < this.cupPoints[groupIndex][rowIndex].length; ++index)
	    this.cupPoints[groupIndex][rowIndex][index] = 0;
    }
    /**
     * When the group and cup match no case, rivalCar keeps its previous value; rivalFor and
     * isRival use the same group, cup and car table.
     */
    public final void chooseRival() {
	if(this.group == 0 && this.cup == 2) {
	    this.rivalCar = 2;
	    return;
	}
	if(this.group == 1 && this.cup == 1) {
	    this.rivalCar = 3;
	    return;
	}
	if(this.group == 1 && this.cup == 4) {
	    this.rivalCar = 4;
	    return;
	}
	if(this.group == 2 && this.cup == 1) {
	    this.rivalCar = 5;
	    return;
	}
	if(this.group == 2 && this.cup == 5) this.rivalCar = 6;
    }
    public final int rivalFor(final int cupIndex) {
	// When the cup matches no entry, the result defaults to 2, the same value as the group 0, cup
	// 2 entry.
	int direction = 2;
	if(this.group == 0 && cupIndex == 2) direction = 2;
	else if(this.group == 1 && cupIndex == 1) direction = 3;
	else if(this.group == 1 && cupIndex == 4) direction = 4;
	else if(this.group == 2 && cupIndex == 1) direction = 5;
	else if(this.group == 2 && cupIndex == 5) direction = 6;
	return direction;
    }
    public final boolean isRival(final int selectedId) {
	if(this.group == 0 && this.cup == 2 && selectedId == 2) return true;
	if(this.group == 1 && this.cup == 1 && selectedId == 3) return true;
	if(this.group == 1 && this.cup == 4 && selectedId == 4) return true;
	if(this.group == 2 && this.cup == 1 && selectedId == 5) return true;
	return this.group == 2 && this.cup == 5 && selectedId == 6;
    }
    /**
     * Cup mode awards points before the results screen. Time-trial mode puts the player's car and
     * time into row 0. Every mode saves, and demo mode then clears gameMode.
     */
    public void postResults() {
	this.fillRaceResults();
	switch(this.gameMode) {
		case 0:
		    if(AppConfig.demoMode > 0) AppConfig.menu.showResults(true, 20, 81);
		    else AppConfig.menu.showResults(true, 20, -20);
		    break;
		case 1:
		    this.awardPoints();
		    AppConfig.menu.showResults(true, 20, -38);
		    break;
		case 2:
		    this.rows[0][0] = this.racerCars[0];
		    this.rows[0][1] = this.times[0];
		    AppConfig.menu.showResults(true, 20, -20);
		    break;
	}
	this.save();
	if(AppConfig.demoMode != 0) this.gameMode = (byte)-1;
    }
    public final void fillRaceResults() {
	this.sortMode = 0;
	for(int index = 0; index < 6; ++index) {
	    // order[index] is the finishing row of racer slot index, so the car goes to its row while
	    // times is copied row by row; playerRow is the player's finishing row.
	    this.rows[this.order[index]][0] = this.racerCars[index];
	    this.rows[index][1] = this.times[index];
	}
	playerRow = this.order[0];
    }
    public static int playerRow;
    public final void fillPointsTable() {
	this.sortMode = 1;
	for(int i = 0; i < 6; ++i) {
	    this.rows[this.order[i]][0] = this.racerCars[i];
	    // In race type 3 the last eliminatedCount rows show 1 point each; with 2 eliminated, rows
	    // 4 and 5 show 1. This matches awardPoints.
	    if(AppConfig.race.raceType == 3 && i >= 6 - AppConfig.race.eliminatedCount) this.rows[i][1] = 1L;
	    else this.rows[i][1] = SlotPlanner.placePoints[i];
	}
	playerRow = this.order[0];
    }
    public final void fillStandings() {
	this.sortMode = 1;
	for(int index = 0; index < 6; ++index)
	    this.order[index] = index;
	// Six passes of adjacent swaps sort the slots by cup points, highest first. The strict
	// comparison leaves tied slots in their earlier order.
	for(int pass = 0; pass < 6; ++pass) {
	    for(int index = 0; index < 5; ++index)
		if(this.cupPoints[this.group][this.cup][this.order[index]] < this.cupPoints[this.group][this.cup][this.order[index + 1]]) {
		    final int temp = this.order[index];
		    this.order[index] = this.order[index + 1];
		    this.order[index + 1] = temp;
		}
	}
	for(int index = 0; index < 6; ++index) {
	    this.rows[index][0] = this.racerCars[this.order[index]];
	    this.rows[index][1] = this.cupPoints[this.group][this.cup][this.order[index]];
	    if(this.order[index] == 0) playerRow = index;
	}
    }
    /**
     * Each racer slot gains the points of its finishing row, or 1 if it was eliminated in race
     * type 3.
     */
    private void awardPoints() {
	for(int index = 0; index < 6; ++index)
	    if(AppConfig.race.raceType == 3 && this.order[index] >= 6 - AppConfig.race.eliminatedCount) ++this.cupPoints[this.group][this.cup][index];
	    else this.cupPoints[this.group][this.cup][index] += SlotPlanner.placePoints[this.order[index]];
	++this.raceIndex;
	// After the last race of the cup, the previous medal is taken before the best score changes.
	// Lock states of all groups are recorded before and after the update, so newGroup becomes the
	// first group that the new best opened.
	if(this.raceIndex >= this.raceCount(this.cup)) {
	    this.raceIndex = 0;
	    this.cupDone = true;
	    this.previousMedal = this.bestMedal(this.cup);
	    this.newGroup = -1;
	    final boolean[] roomBefore = new boolean[SlotPlanner.groupCount()];
	    for(int groupIndex = 0; groupIndex < SlotPlanner.groupCount(); ++groupIndex)
		roomBefore[groupIndex] = this.isGroupLocked(groupIndex);
	    if(this.cupPoints[this.group][this.cup][0] > this.bestCupPoints[this.group][this.cup]) this.bestCupPoints[this.group][this.cup] = this.cupPoints[this.group][this.cup][0];
	    for(int groupIndex = 0; groupIndex < SlotPlanner.groupCount(); ++groupIndex)
		if(roomBefore[groupIndex] != this.isGroupLocked(groupIndex)) {
		    this.newGroup = groupIndex;
		    break;
		}
	    // A rival cup unlocks the rival's car only when the player's cup points beat the rival's
	    // in slot 1.
	    if(this.raceType == 1 && this.cupPoints[this.group][this.cup][0] > this.cupPoints[this.group][this.cup][1] && this.isCarLocked(this.rivalCar)) {
		this.unlockCar(this.rivalCar);
		this.newCar = this.rivalCar;
	    }
	}
	// After a finished cup this stores 0, because raceIndex was reset above.
	this.racesRun[this.group][this.cup] = this.raceIndex;
    }
    /**
     * Each track key has three slots, and 0 marks an empty one. A new time fills the first empty
     * slot; when all are full it replaces slot 2 only if it is smaller. The filled slots are then
     * sorted, and a time equal to slot 0 flags a lap record on the HUD.
     */
    public final void record(final int key, final long value) {
	boolean empty = false;
	int index;
	for(index = 0; index < SlotPlanner.bestLaps[key].length; ++index)
	    if(SlotPlanner.bestLaps[key][index] == 0L) {
		SlotPlanner.bestLaps[key][index] = value;
		empty = true;
		break;
	    }
	if(!empty && (value < SlotPlanner.bestLaps[key][2] || SlotPlanner.bestLaps[key][2] == 0L)) SlotPlanner.bestLaps[key][2] = value;
	int last = SlotPlanner.bestLaps[key].length - 1;
	if(empty) last = index;
	ByteUtils.sortRange(SlotPlanner.bestLaps[key], 0, last);
	if(value == SlotPlanner.bestLaps[key][0]) {
	    this.newLapRecord = true;
	    AppConfig.menu.raceHud.lapRecordShown = true;
	}
    }
    public final void unlockPickedTrack() {
	if(this.isTrackLocked(this.track)) {
	    this.unlockTrack(this.track);
	    this.newTrack = this.track;
	}
    }
    private void unlockTrack(final int index) {
	// Track ids from 9 up are ignored, matching the nine rows of bestLaps.
	if(index < 9) this.unlockedTracks |= 1 << index;
    }
    private void unlockCar(final int index) {
	this.unlockedCars |= 1 << index;
    }
    public final boolean isTrackLocked(final int index) {
	if((this.unlockedTracks & 1 << index) == 0) return true;
	return false;
    }
    public final boolean isCarLocked(final int index) {
	if((this.unlockedCars & 1 << index) == 0) return true;
	return false;
    }
    public final void unlockAllTracks() {
	// -1 sets every bit, so every index tests as unlocked.
	this.unlockedTracks = -1;
    }
    public final void unlockAllCars() {
	this.unlockedCars = -1;
    }
    /**
     * Sets every cup's best to its maximum, the race count times 10.
     */
    public final void fillBestPoints() {
	for(int i = 0; i < SlotPlanner.groupCount(); ++i)
	    for(int j = 0; j < SlotPlanner.rowCount(i); ++j)
		this.bestCupPoints[i][j] = (Engine.levelData[i][j].length - 3) / 3 * SlotPlanner.placePoints[0];
    }
    public final int load() {
	// Short-circuit evaluation means the progress record is only read after the settings record
	// loads without error.
	if(this.readState() == 0 && this.readSaved() == 0) return 0;
	return -1;
    }
    public final int save() {
	try {
	    // Progress is written only once a progress save exists; settings and lap times are always
	    // written.
	    if(this.saveExists) this.writeSaved();
	    writeState();
	    return 0;
	}
	catch(IOException ex) {
	    return -1;
	}
    }
    public static void writeState() throws IOException {
	// The layout is 15 settings ints followed by 9 by 3 lap longs, and readState must read them
	// back in the same order.
	final ByteArrayOutputStream bstream = new ByteArrayOutputStream(4 * AppConfig.settings.length);
	final DataOutputStream dstream = new DataOutputStream(bstream);
	for(int index = 0; index < AppConfig.settings.length; ++index)
	    dstream.writeInt(AppConfig.settings[index]);
	for(int index = 0; index < SlotPlanner.bestLaps.length; ++index)
	    for(int column = 0; column < SlotPlanner.bestLaps[index].length; ++column)
		dstream.writeLong(SlotPlanner.bestLaps[index][column]);
	final byte[] data = bstream.toByteArray();
	dstream.close();
	GameCore.storage.saveRecord(AppConfig.saveKeys[1], data);
    }
    private int readState() {
	try {
	    byte[] data;
	    // With no record stored, the settings get defaults, with settings[4] = 1 turning on
	    // auto-throttle in PlayerControls. Indexes 2 and 5 keep their current values, and all lap
	    // times are cleared.
	    if((data = ResourceLoader.loadRecord(AppConfig.saveKeys[1])) == null) {
		AppConfig.settings[1] = 50;
		AppConfig.settings[0] = 50;
		AppConfig.settings[3] = 0;
		AppConfig.settings[4] = 1;
		AppConfig.settings[14] = 1;
		AppConfig.settings[6] = 1;
		AppConfig.settings[7] = 1;
		AppConfig.settings[8] = 1;
		AppConfig.settings[9] = 1;
		AppConfig.settings[10] = 1;
		AppConfig.settings[11] = 1;
		AppConfig.settings[12] = 1;
		AppConfig.settings[13] = 0;
		SlotPlanner.clearRecords();
	    }
	    else {
		final ByteArrayInputStream bstream = new ByteArrayInputStream(data);
		final DataInputStream dstream = new DataInputStream(bstream);
		for(int index = 0; index < AppConfig.settings.length; ++index)
		    AppConfig.settings[index] = dstream.readInt();
		for(int index = 0; index < SlotPlanner.bestLaps.length; ++index)
		    for(int column = 0; column < SlotPlanner.bestLaps[index].length; ++column)
			SlotPlanner.bestLaps[index][column] = dstream.readLong();
		dstream.close();
	    }
	    return 0;
	}
	catch(IOException ex) {
	    return -1;
	}
    }
    public static void clearRecords() {
	for(int i = 0; i < SlotPlanner.bestLaps.length; ++i)
	    for(int j = 0; j < SlotPlanner.bestLaps[i].length; ++j)
		SlotPlanner.bestLaps[i][j] = 0L;
    }
    public final int readSaved() {
	try {
	    byte[] data;
	    if((data = ResourceLoader.loadRecord(AppConfig.saveKeys[0])) != null) {
		final ByteArrayInputStream bstream = new ByteArrayInputStream(data);
		final DataInputStream dstream = new DataInputStream(bstream);
		this.unlockedTracks = dstream.readInt();
		this.unlockedCars = dstream.readInt();
		// The field order must mirror writeSaved: bitmasks, all cup points, then best, races-run
		// and car for each cup, then the position fields.
		for(int i = 0; i < this.cupPoints.length; ++i)
		    for(int j = 0; j < this.cupPoints[i].length; ++j)
			for(int k = 0; k < this.cupPoints[i][j].length; ++k)
			    this.cupPoints[i][j][k] = dstream.readInt();
		for(int i = 0; i < this.bestCupPoints.length; ++i)
		    for(int j = 0; j < this.bestCupPoints[i].length; ++j) {
			this.bestCupPoints[i][j] = dstream.readInt();
			this.racesRun[i][j] = dstream.readInt();
			this.cupCars[i][j] = dstream.readInt();
		    }
		this.group = dstream.readInt();
		this.cup = dstream.readInt();
		this.raceIndex = dstream.readInt();
		this.difficulty = dstream.readInt();
		// Two length-prefixed byte blocks are read and discarded; writeSaved writes both lengths
		// as 0.
		final int inspos = dstream.readInt();
		final int insneg = dstream.readInt();
		final byte[] insposData = new byte[inspos];
		final byte[] insnegData = new byte[insneg];
		dstream.read(insposData, 0, inspos);
		dstream.read(insnegData, 0, insneg);
		dstream.close();
		this.saveExists = true;
	    }
	    else this.saveExists = false;
	    return 0;
	}
	catch(IOException ex) {
	    return -1;
	}
    }
    private void writeSaved() throws IOException {
	// The size given is only the starting capacity; the stream grows as needed.
	final ByteArrayOutputStream bstream = new ByteArrayOutputStream(163);
	final DataOutputStream dstream = new DataOutputStream(bstream);
	dstream.writeInt(this.unlockedTracks);
	dstream.writeInt(this.unlockedCars);
	for(int i = 0; i < this.cupPoints.length; ++i)
	    for(int j = 0; j < this.cupPoints[i].length; ++j)
		for(int k = 0; k < this.cupPoints[i][j].length; ++k)
		    dstream.writeInt(this.cupPoints[i][j][k]);
	for(int i = 0; i < this.bestCupPoints.length; ++i)
	    for(int j = 0; j < this.bestCupPoints[i].length; ++j) {
		dstream.writeInt(this.bestCupPoints[i][j]);
		dstream.writeInt(this.racesRun[i][j]);
		dstream.writeInt(this.cupCars[i][j]);
	    }
	dstream.writeInt(this.group);
	dstream.writeInt(this.cup);
	dstream.writeInt(this.raceIndex);
	dstream.writeInt(this.difficulty);
	dstream.writeInt(0);
	dstream.writeInt(0);
	final byte[] data = bstream.toByteArray();
	dstream.close();
	GameCore.storage.saveRecord(AppConfig.saveKeys[0], data);
    }
    public final boolean hasSaved() {
	// Asks the store only while the flag is false, then keeps a true answer.
	if(!this.saveExists) this.saveExists = ResourceLoader.storeExists(AppConfig.saveKeys[0]);
	return this.saveExists;
    }
    public final void deleteSaved() {
	ResourceLoader.deleteStore(AppConfig.saveKeys[0]);
	this.saveExists = false;
    }
	static {
		// Points for first to sixth place; every maximum-point calculation uses the winner's 10.
		placePoints = new int[]{10, 8, 6, 4, 2, 1};
		playerRow = 0;
	}

}
