/*
 * Holds a list of ad position items for one app position and picks among them. Items can be chosen
 * by key, for a key type, or picked at random weighted by displayRatio, for a ratio type. The
 * weighted pick is static so other classes in the package can reuse it.
 */
package main.com.advertisement.uniad.core.config;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class MultiItemAppPosition extends AppPosition{

	public ArrayList<AdPositionItem> displayConfigItemList;
	public int feedDistance;

	public MultiItemAppPosition(String type, ArrayList<AdPositionItem> displayConfigItemList) {
		super(type);
		this.displayConfigItemList=displayConfigItemList;
	}
	
	public ArrayList<AdPosition> getAdPositionConfigByKey(String...keys) {
		// Only a key type may look up by key.
		if(!AdvertisementConstants.DisplayType.KEY.equals(displayType)){
			throw new RuntimeException("Invalid type, not an ratio display config");
		}
		ArrayList<AdPosition> adPositionConfigs=new ArrayList<AdPosition>();
		// Results follow the order of the keys, then the list order. An item matching two keys is
		// added twice.
		for(String key:keys){
			for(AdPositionItem item:displayConfigItemList){
				if (key.equals(item.displayKey)) {
					adPositionConfigs.add(item.adPositionConfig);
				}
			}
		}
        return adPositionConfigs;
	}
	
	public AdPosition nextAdToDisplay(){
		if(!AdvertisementConstants.DisplayType.RATIO.equals(displayType)){
			throw new RuntimeException("Invalid type, not an ratio display config");
		}
		// An empty or null list gives null.
		if(this.displayConfigItemList==null||this.displayConfigItemList.size()==0){
			return null;
		}
		try {
			int index=computeNextConfigItemIndexByRatio(this.displayConfigItemList);
			// -1 means every ratio adds up to 0.
			if(index<=-1){//index does not exists.
				Log.d("adman", "nextAdToDisplay index does not exists, skip this ad item: ");
				return null;
			}

			AdPosition adPositionConfig = this.displayConfigItemList.get(index).adPositionConfig;
			return adPositionConfig;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	/*package*/ static int computeNextConfigItemIndexByRatio(ArrayList<AdPositionItem> displayConfigItemList2) {
		int totalRatio =0;
		for (AdPositionItem item : displayConfigItemList2) {
			totalRatio += item.displayRatio;
		}
		// A zero total would make nextInt throw, so the method returns -1 first.
		if(totalRatio==0){
			return -1;
		}
		// Example: ratios 2, 0, 3 give a total of 5 and a draw from 0 to 4. The running sums are
		// 2, 2, 5, so draws 0 and 1 pick index 0 and draws 2 to 4 pick index 2. An item with a
		// zero ratio is never picked.
		int randomNumber = new Random().nextInt(totalRatio);
		
		int currentNumberValue = 0;
		for (int i = 0, size = displayConfigItemList2.size(); i < size; i++) {
			// by design, the ratio should never be negative
			int ratio =displayConfigItemList2.get(i).displayRatio;
			currentNumberValue += ratio;
			if (currentNumberValue > randomNumber) {
				// the random number falls into this item's share
				return i;
			}
		}
		throw new RuntimeException("Code error here");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (AdPositionItem item : displayConfigItemList) { 
			sb.append(item.toString()).append(", ");
		}
		// Drops the last ", " separator.
		if (sb.length() != 0) {
			sb.setLength(sb.length() - 2);
		}

		return "{MultiItemAppPosition: type="+displayType+" items=" + sb.toString() + "}";
	}

}
