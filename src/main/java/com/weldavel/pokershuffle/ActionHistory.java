package com.weldavel.pokershuffle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A stack of actions. The type codes are 0 for a value, 1 for a plain action, 2 for a suit and
 * face pair, and 3 for a marker.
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
	
	public void pushAction() {
		actions.add(new Action());
	}
	
	public void pushValue(int v) {
		actions.add(new Action(0, v));
	}
	
	public void pushPair(int suit, int face) {
		actions.add(new Action(2, suit, face));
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
	
	public void pushMarker(int m) {
		actions.add(new Action(3, m));
	}
	
	public boolean hasActions(){
		return actions.size() > 0;
	}
	
}
