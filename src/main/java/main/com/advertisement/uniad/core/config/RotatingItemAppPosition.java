/*
 * An app position of type rotating with a list of items and an interval. Its toString joins the
 * items with commas.
 */
package main.com.advertisement.uniad.core.config;

import java.util.ArrayList;

public class RotatingItemAppPosition extends MultiItemAppPosition {

	public int interval;

	public RotatingItemAppPosition(ArrayList<AdPositionItem> displayConfigItemList, int interval) {
		super("rotating", displayConfigItemList);
		this.interval=interval;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (AdPositionItem item : displayConfigItemList) {
			sb.append(item.toString()).append(", ");
		}
		if (sb.length() != 0) {
			sb.setLength(sb.length() - 2);
		}
		return "{RotatingItemAppPosition: interval="+interval+", items=" + sb.toString() + "}";
	}

}
