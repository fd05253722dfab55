package com.weldavel.pokershuffle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A stack of the board's moves, for undo. The type codes are 0 for a card placed in slot value, 1
 * for a discarded deck card, 2 for the swap of slots value and extra, and 3 for a board card
 * discarded from slot value.
 */
public class ActionHistory {
	public class Action {
		public int type;
		public int value;
		public int extra;
		
		/**
		 * Type 1 with value and extra both 0.
		 */
		Action() {
			type = 1;
		}
		
		Action(int type, int value) {
			this.type = type;
			this.value = value;
		}
		
		Action(int type, int value, int extra) {
			this.type = type;
			this.value = value;
			this.extra = extra;
		}
		
		/**
		 * Reads the three ints in the same order save writes them.
		 */
		Action(DataInputStream inStream) throws IOException {
			type = inStream.readInt();
			value = inStream.readInt();
			extra = inStream.readInt();
		}
		
		public void save(DataOutputStream outStream) throws IOException {
			outStream.writeInt(type);
			outStream.writeInt(value);
			outStream.writeInt(extra);
		}
	}
	
	private ArrayList<Action> actions;
	
	public ActionHistory() {
		actions = new ArrayList<Action>();
	}
	
	public void pushDeckDiscard() {
		actions.add(new Action());
	}
	
	public void pushPlacement(int slot) {
		actions.add(new Action(0, slot));
	}
	
	public void pushSwap(int slot, int otherSlot) {
		actions.add(new Action(2, slot, otherSlot));
	}
	
	/**
	 * Clears first, then reads the version, which is ignored, then a count and that many actions.
	 */
	public void load(DataInputStream inStream) throws IOException {
		actions.clear();
		// format version
		inStream.readInt();
		int numActions = inStream.readInt();
		for (int i=0; i < numActions; i++) {
			actions.add(new Action(inStream));
		}
	}
	
	public void save(DataOutputStream outStream) throws IOException {
		int num = actions.size();
		outStream.writeInt(1);
		outStream.writeInt(num);
		for (int i=0; i < num; i++) {
			actions.get(i).save(outStream);
		}
	}
	
	/**
	 * Throws on an empty stack, so call hasActions first.
	 */
	public Action pop() {
		int last = actions.size() - 1;
		Action a = actions.get(last);
		actions.remove(last);
		return a;
	}
	
	public void pushBoardDiscard(int slot) {
		actions.add(new Action(3, slot));
	}
	
	public boolean hasActions(){
		return actions.size() > 0;
	}
	
}
