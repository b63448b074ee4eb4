package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SlotPlanner extends Subsystem {
    public byte state;
    public byte variant;
    public int size;
    public int finishCount;
    public int level;
    public int score;
    public int pick;
    public int selected;
    public int[] slotIds;
    public int[] order;
    public int group;
    public int slot;
    public int count;
    private int[][][] weights;
    private int[][] bestWeights;
    private int[][] timers;
    private int[][] saved;
    public int direction;
    public boolean groupDone;
    public boolean saveExists;
    public int last;
    public int pending;
    public int changed;
    public int target;
    public int rating;
    public static int mode;
    public static long[][] records;
    public boolean hit;
    public final void step() {
	switch(this.state) {
		case 0:
		    do 
			this.pick = Midlet.random(9);
		    while(this.isDone(this.pick));
		    if(AppConfig.demoMode > 0) this.pick = 0;
		    this.size = 2;
		    this.variant = 0;
		    break;
		case 1:
		    this.pick = this.itemId(this.slot, this.count);
		    this.variant = (byte)this.itemPrice(this.slot, this.count);
		    this.size = this.itemSize(this.slot, this.count);
		    break;
		case 2:
		    this.variant = 2;
		    break;
	}
	mode = 3;
    }
    public final int initialize() {
	this.rows = new long[6][2];
	this.times = new long[6];
	this.slotIds = new int[6];
	this.order = new int[6];
	SlotPlanner.records = new long[9][3];
	this.weights = new int[SlotPlanner.groupCount()][][];
	this.bestWeights = new int[SlotPlanner.groupCount()][];
	this.timers = new int[SlotPlanner.groupCount()][];
	this.saved = new int[SlotPlanner.groupCount()][];
	for(int groupIndex = 0; groupIndex < SlotPlanner.groupCount(); ++groupIndex) {
	    this.bestWeights[groupIndex] = new int[SlotPlanner.rowCount(groupIndex)];
	    this.timers[groupIndex] = new int[SlotPlanner.rowCount(groupIndex)];
	    this.saved[groupIndex] = new int[SlotPlanner.rowCount(groupIndex)];
	    this.weights[groupIndex] = new int[SlotPlanner.rowCount(groupIndex)][6];
	}
	AppConfig.highScores = new int[15];
	this.resetState();
	this.resetAll();
	this.load();
	this.state = (byte)-1;
	return 0;
    }
    public int ratio() {
	return 0;
    }
    public final void resetState() {
	this.last = -1;
	this.pending = -1;
	this.doneMask = 0;
	this.triedMask = 0;
	for(int i = 0; i < SlotPlanner.groupCount(); ++i)
	    for(int j = 0; j < SlotPlanner.rowCount(i); ++j)
		this.bestWeights[i][j] = 0;
	if(AppConfig.demoMode > 0) {
	    this.markTried(0);
	    this.markDone(0);
	}
	else {
	    this.markTried(1);
	    this.markTried(0);
	    this.markDone(0);
	    this.markDone(1);
	    this.markDone(3);
	}
    }
    private static final int[] weightSteps;
    public int doneMask;
    public int triedMask;
    public int sortMode;
    public long[][] rows;
    public long[] times;
    public static final int groupCount() {
	return Engine.levelData.length;
    }
    public static int rowCount(final int groupIndex) {
	return Engine.levelData[groupIndex].length;
    }
    public final int totalWeight() {
	int total = 0;
	for(int groupIndex = 0; groupIndex < SlotPlanner.groupCount(); ++groupIndex)
	    for(int rowIndex = 0; rowIndex < SlotPlanner.rowCount(groupIndex); ++rowIndex)
		total += (Engine.levelData[groupIndex][rowIndex].length - 3) / 3;
	total *= SlotPlanner.weightSteps[0];
	return total;
    }
    public final int capacityOf(final int groupIndex) {
	return this.itemCount(groupIndex) * SlotPlanner.weightSteps[0];
    }
    public final int groupWeight(final int groupIndex) {
	int total = 0;
	for(int rowIndex = 0; rowIndex < SlotPlanner.rowCount(groupIndex); ++rowIndex)
	    total += (Engine.levelData[groupIndex][rowIndex].length - 3) / 3;
	total *= SlotPlanner.weightSteps[0];
	return total;
    }
    public final int groupSum(final int groupIndex) {
	int sum = 0;
	for(int rowIndex = 0; rowIndex < this.bestWeights[groupIndex].length; ++rowIndex)
	    sum += this.bestWeights[groupIndex][rowIndex];
	return sum;
    }
    public final int totalSum() {
	int total = 0;
	for(int rowIndex = 0; rowIndex < this.bestWeights.length; ++rowIndex)
	    total += this.groupSum(rowIndex);
	return total;
    }
    public final int valueAt(final int rowIndex) {
	return this.bestWeights[this.group][rowIndex];
    }
    public final int itemCount(final int groupIndex) {
	return (Engine.levelData[this.group][groupIndex].length - 3) / 3;
    }
    public final int currentLevel(final int rowIndex) {
	return SlotPlanner.toLevel((this.valueAt(rowIndex) << 8) / this.capacityOf(rowIndex) * 101 >> 8);
    }
    public final int levelFor(final int groupIndex, final int value) {
	return SlotPlanner.toLevel((value << 8) / this.capacityOf(groupIndex) * 101 >> 8);
    }
    public static final int toLevel(final int level) {
	int result = -1;
	if(level >= 85) result = 2;
	else if(level >= 70) result = 1;
	else if(level >= 50) result = 0;
	return result;
    }
    public final int slotId(final int rowIndex) {
	return Engine.levelData[this.group][rowIndex][1];
    }
    public final int slotCost(final int rowIndex) {
	return Engine.levelData[this.group][rowIndex][2];
    }
    public static final int lookupValue(final int key) {
	boolean found = false;
	int value = 0;
	int i;
	for(i = 0; i < AppConfig.keyMap.length; i += 2)
	    if(AppConfig.keyMap[i] == key) {
		found = true;
		break;
	    }
	if(found) value = AppConfig.keyMap[i + 1];
	return value;
    }
    public final int itemId(final int groupIndex, final int rowIndex) {
	return Engine.levelData[this.group][groupIndex][rowIndex * 3 + 3 + 0];
    }
    public final int itemPrice(final int groupIndex, final int rowIndex) {
	return Engine.levelData[this.group][groupIndex][rowIndex * 3 + 3 + 1];
    }
    public final int itemSize(final int groupIndex, final int rowIndex) {
	return Engine.levelData[this.group][groupIndex][rowIndex * 3 + 3 + 2];
    }
    public final boolean hasRoom(final int groupIndex) {
	if(this.totalSum() >= Engine.limits[groupIndex]) return false;
	return true;
    }
    public final boolean hasRoomFor(final int groupIndex) {
	if(this.totalSum() >= Engine.levelData[this.group][groupIndex][0]) return false;
	return true;
    }
    public final int currentWeight() {
	return this.weights[this.group][this.slot][0];
    }
    public final int timerAt(final int rowIndex) {
	return this.timers[this.group][rowIndex];
    }
    public final int currentTimer() {
	return this.timers[this.group][this.slot];
    }
    public final void saveSlot() {
	this.selected = this.saved[this.group][this.slot];
    }
    public final void restoreSlot() {
	this.saved[this.group][this.slot] = this.selected;
    }
    public final void clearTimer() {
	this.timers[this.group][this.slot] = 0;
    }
    public final void resetAll() {
	this.group = 0;
	this.slot = 0;
	this.count = 0;
	this.level = 1;
	SlotPlanner.mode = 6;
	this.hit = false;
	this.groupDone = false;
	for(int i = 0; i < SlotPlanner.groupCount(); ++i) {
	    if(!GameScreen.cheatComplete)
		for(int j = 0; j < this.bestWeights[i].length; ++j)
		    this.bestWeights[i][j] = 0;
	    for(int j = 0; j < this.timers[i].length; ++j)
		this.timers[i][j] = 0;
	}
	this.clearWeights();
	this.saveExists = false;
    }
    public final void computeOrder() {
	int index = 1;
	this.slotIds[0] = this.selected;
	if(this.variant == 1) {
	    this.computeDirection();
	    this.slotIds[1] = this.direction;
	    ++index;
	}
	else this.direction = -1;
	int next = 0;
	while(index < 6) {
	    while(next == this.slotIds[0] || this.variant == 1 && next == this.slotIds[1]) ++next;
	    this.slotIds[index] = next;
	    ++next;
	    ++index;
	}
    }
    public final void clearWeights() {
	for(int i = 0; i < this.weights.length; ++i)
	    for(int j = 0; j < this.weights[i].length; ++j)
		for(int k = 0; k < this.weights[i][j].length; ++k)
		    this.weights[i][j][k] = 0;
    }
    public final void clearWeightsFor(final int groupIndex, final int rowIndex) {
	for(int index = 0; index < this.weights[groupIndex][rowIndex].length; ++index)
	    this.weights[groupIndex][rowIndex][index] = 0;
    }
    public final void computeDirection() {
	if(this.group == 0 && this.slot == 2) {
	    this.direction = 2;
	    return;
	}
	if(this.group == 1 && this.slot == 1) {
	    this.direction = 3;
	    return;
	}
	if(this.group == 1 && this.slot == 4) {
	    this.direction = 4;
	    return;
	}
	if(this.group == 2 && this.slot == 1) {
	    this.direction = 5;
	    return;
	}
	if(this.group == 2 && this.slot == 5) this.direction = 6;
    }
    public final int directionFor(final int selectedId) {
	int direction = 2;
	if(this.group == 0 && selectedId == 2) direction = 2;
	else if(this.group == 1 && selectedId == 1) direction = 3;
	else if(this.group == 1 && selectedId == 4) direction = 4;
	else if(this.group == 2 && selectedId == 1) direction = 5;
	else if(this.group == 2 && selectedId == 5) direction = 6;
	return direction;
    }
    public final boolean isDirection(final int selectedId) {
	if(this.group == 0 && this.slot == 2 && selectedId == 2) return true;
	if(this.group == 1 && this.slot == 1 && selectedId == 3) return true;
	if(this.group == 1 && this.slot == 4 && selectedId == 4) return true;
	if(this.group == 2 && this.slot == 1 && selectedId == 5) return true;
	return this.group == 2 && this.slot == 5 && selectedId == 6;
    }
    public void update() {
	this.loadRows();
	switch(this.state) {
		case 0:
		    if(AppConfig.demoMode > 0) AppConfig.hud.setTransition(true, 20, 81);
		    else AppConfig.hud.setTransition(true, 20, -20);
		    break;
		case 1:
		    this.accumulate();
		    AppConfig.hud.setTransition(true, 20, -38);
		    break;
		case 2:
		    this.rows[0][0] = this.slotIds[0];
		    this.rows[0][1] = this.times[0];
		    AppConfig.hud.setTransition(true, 20, -20);
		    break;
	}
	this.save();
	if(AppConfig.demoMode != 0) this.state = (byte)-1;
    }
    public final void loadRows() {
	this.sortMode = 0;
	for(int index = 0; index < 6; ++index) {
	    this.rows[this.order[index]][0] = this.slotIds[index];
	    this.rows[index][1] = this.times[index];
	}
	topIndex = this.order[0];
    }
    public static int topIndex;
    public final void loadRowsShuffled() {
	this.sortMode = 1;
	for(int i = 0; i < 6; ++i) {
	    this.rows[this.order[i]][0] = this.slotIds[i];
	    if(((SlotPlanner)AppConfig.race).variant == 3 && i >= 6 - AppConfig.race.finishCount) this.rows[i][1] = 1L;
	    else this.rows[i][1] = SlotPlanner.weightSteps[i];
	}
	topIndex = this.order[0];
    }
    public final void sortSlots() {
	this.sortMode = 1;
	for(int index = 0; index < 6; ++index)
	    this.order[index] = index;
	for(int pass = 0; pass < 6; ++pass) {
	    for(int index = 0; index < 5; ++index)
		if(this.weights[this.group][this.slot][this.order[index]] < this.weights[this.group][this.slot][this.order[index + 1]]) {
		    final int temp = this.order[index];
		    this.order[index] = this.order[index + 1];
		    this.order[index + 1] = temp;
		}
	}
	for(int index = 0; index < 6; ++index) {
	    this.rows[index][0] = this.slotIds[this.order[index]];
	    this.rows[index][1] = this.weights[this.group][this.slot][this.order[index]];
	    if(this.order[index] == 0) topIndex = index;
	}
    }
    private void accumulate() {
	for(int index = 0; index < 6; ++index)
	    if(((SlotPlanner)AppConfig.race).variant == 3 && this.order[index] >= 6 - AppConfig.race.finishCount) ++this.weights[this.group][this.slot][index];
	    else this.weights[this.group][this.slot][index] += SlotPlanner.weightSteps[this.order[index]];
	++this.count;
	if(this.count >= this.itemCount(this.slot)) {
	    this.count = 0;
	    this.groupDone = true;
	    this.rating = this.currentLevel(this.slot);
	    this.changed = -1;
	    final boolean[] roomBefore = new boolean[SlotPlanner.groupCount()];
	    for(int groupIndex = 0; groupIndex < SlotPlanner.groupCount(); ++groupIndex)
		roomBefore[groupIndex] = this.hasRoom(groupIndex);
	    if(this.weights[this.group][this.slot][0] > this.bestWeights[this.group][this.slot]) this.bestWeights[this.group][this.slot] = this.weights[this.group][this.slot][0];
	    for(int groupIndex = 0; groupIndex < SlotPlanner.groupCount(); ++groupIndex)
		if(roomBefore[groupIndex] != this.hasRoom(groupIndex)) {
		    this.changed = groupIndex;
		    break;
		}
	    if(this.variant == 1 && this.weights[this.group][this.slot][0] > this.weights[this.group][this.slot][1] && this.isTried(this.direction)) {
		this.markTried(this.direction);
		this.last = this.direction;
	    }
	}
	this.timers[this.group][this.slot] = this.count;
    }
    public final void record(final int key, final long value) {
	boolean empty = false;
	int index;
	for(index = 0; index < SlotPlanner.records[key].length; ++index)
	    if(SlotPlanner.records[key][index] == 0L) {
		SlotPlanner.records[key][index] = value;
		empty = true;
		break;
	    }
	if(!empty && (value < SlotPlanner.records[key][2] || SlotPlanner.records[key][2] == 0L)) SlotPlanner.records[key][2] = value;
	int last = SlotPlanner.records[key].length - 1;
	if(empty) last = index;
	ByteUtils.sortRange(SlotPlanner.records[key], 0, last);
	if(value == SlotPlanner.records[key][0]) {
	    this.hit = true;
	    AppConfig.hud.overlay.paused = true;
	}
    }
    public final void updateLast() {
	if(this.isDone(this.pick)) {
	    this.markDone(this.pick);
	    this.pending = this.pick;
	}
    }
    private void markDone(final int index) {
	if(index < 9) this.doneMask |= 1 << index;
    }
    private void markTried(final int index) {
	this.triedMask |= 1 << index;
    }
    public final boolean isDone(final int index) {
	if((this.doneMask & 1 << index) == 0) return true;
	return false;
    }
    public final boolean isTried(final int index) {
	if((this.triedMask & 1 << index) == 0) return true;
	return false;
    }
    public final void markAllDone() {
	this.doneMask = -1;
    }
    public final void markAllTried() {
	this.triedMask = -1;
    }
    public final void initWeights() {
	for(int i = 0; i < SlotPlanner.groupCount(); ++i)
	    for(int j = 0; j < SlotPlanner.rowCount(i); ++j)
		this.bestWeights[i][j] = (Engine.levelData[i][j].length - 3) / 3 * SlotPlanner.weightSteps[0];
    }
    public final int load() {
	if(this.readState() == 0 && this.readSaved() == 0) return 0;
	return -1;
    }
    public final int save() {
	try {
	    if(this.saveExists) this.writeSaved();
	    writeState();
	    return 0;
	}
	catch(IOException ex) {
	    return -1;
	}
    }
    public static void writeState() throws IOException {
	final ByteArrayOutputStream bstream = new ByteArrayOutputStream(4 * AppConfig.highScores.length);
	final DataOutputStream dstream = new DataOutputStream(bstream);
	for(int index = 0; index < AppConfig.highScores.length; ++index)
	    dstream.writeInt(AppConfig.highScores[index]);
	for(int index = 0; index < SlotPlanner.records.length; ++index)
	    for(int column = 0; column < SlotPlanner.records[index].length; ++column)
		dstream.writeLong(SlotPlanner.records[index][column]);
	final byte[] data = bstream.toByteArray();
	dstream.close();
	GameCore.storage.saveRecord(AppConfig.saveKeys[1], data);
    }
    private int readState() {
	try {
	    byte[] data;
	    if((data = ResourceLoader.loadRecord(AppConfig.saveKeys[1])) == null) {
		AppConfig.highScores[1] = 50;
		AppConfig.highScores[0] = 50;
		AppConfig.highScores[3] = 0;
		AppConfig.highScores[4] = 1;
		AppConfig.highScores[14] = 1;
		AppConfig.highScores[6] = 1;
		AppConfig.highScores[7] = 1;
		AppConfig.highScores[8] = 1;
		AppConfig.highScores[9] = 1;
		AppConfig.highScores[10] = 1;
		AppConfig.highScores[11] = 1;
		AppConfig.highScores[12] = 1;
		AppConfig.highScores[13] = 0;
		SlotPlanner.clearRecords();
	    }
	    else {
		final ByteArrayInputStream bstream = new ByteArrayInputStream(data);
		final DataInputStream dstream = new DataInputStream(bstream);
		for(int index = 0; index < AppConfig.highScores.length; ++index)
		    AppConfig.highScores[index] = dstream.readInt();
		for(int index = 0; index < SlotPlanner.records.length; ++index)
		    for(int column = 0; column < SlotPlanner.records[index].length; ++column)
			SlotPlanner.records[index][column] = dstream.readLong();
		dstream.close();
	    }
	    return 0;
	}
	catch(IOException ex) {
	    return -1;
	}
    }
    public static void clearRecords() {
	for(int i = 0; i < SlotPlanner.records.length; ++i)
	    for(int j = 0; j < SlotPlanner.records[i].length; ++j)
		SlotPlanner.records[i][j] = 0L;
    }
    public final int readSaved() {
	try {
	    byte[] data;
	    if((data = ResourceLoader.loadRecord(AppConfig.saveKeys[0])) != null) {
		final ByteArrayInputStream bstream = new ByteArrayInputStream(data);
		final DataInputStream dstream = new DataInputStream(bstream);
		this.doneMask = dstream.readInt();
		this.triedMask = dstream.readInt();
		for(int i = 0; i < this.weights.length; ++i)
		    for(int j = 0; j < this.weights[i].length; ++j)
			for(int k = 0; k < this.weights[i][j].length; ++k)
			    this.weights[i][j][k] = dstream.readInt();
		for(int i = 0; i < this.bestWeights.length; ++i)
		    for(int j = 0; j < this.bestWeights[i].length; ++j) {
			this.bestWeights[i][j] = dstream.readInt();
			this.timers[i][j] = dstream.readInt();
			this.saved[i][j] = dstream.readInt();
		    }
		this.group = dstream.readInt();
		this.slot = dstream.readInt();
		this.count = dstream.readInt();
		this.level = dstream.readInt();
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
	final ByteArrayOutputStream bstream = new ByteArrayOutputStream(163);
	final DataOutputStream dstream = new DataOutputStream(bstream);
	dstream.writeInt(this.doneMask);
	dstream.writeInt(this.triedMask);
	for(int i = 0; i < this.weights.length; ++i)
	    for(int j = 0; j < this.weights[i].length; ++j)
		for(int k = 0; k < this.weights[i][j].length; ++k)
		    dstream.writeInt(this.weights[i][j][k]);
	for(int i = 0; i < this.bestWeights.length; ++i)
	    for(int j = 0; j < this.bestWeights[i].length; ++j) {
		dstream.writeInt(this.bestWeights[i][j]);
		dstream.writeInt(this.timers[i][j]);
		dstream.writeInt(this.saved[i][j]);
	    }
	dstream.writeInt(this.group);
	dstream.writeInt(this.slot);
	dstream.writeInt(this.count);
	dstream.writeInt(this.level);
	dstream.writeInt(0);
	dstream.writeInt(0);
	final byte[] data = bstream.toByteArray();
	dstream.close();
	GameCore.storage.saveRecord(AppConfig.saveKeys[0], data);
    }
    public final boolean hasSaved() {
	if(!this.saveExists) this.saveExists = ResourceLoader.storeExists(AppConfig.saveKeys[0]);
	return this.saveExists;
    }
    public final void deleteSaved() {
	ResourceLoader.deleteStore(AppConfig.saveKeys[0]);
	this.saveExists = false;
    }
	static {
		weightSteps = new int[]{10, 8, 6, 4, 2, 1};
		topIndex = 0;
	}

}
