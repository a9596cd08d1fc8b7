/*
 * Turns the corrected frequency from Frequency's scan into a moisture step by finding the first of
 * 76 thresholds above it.
 */
package org.allario.micMonitoring_Freq;

import com.google.common.collect.Lists;

import java.util.List;

public class skinFriendMoistureCalculators {
	static public List<Integer> frequencyMoistureMappingList = Lists
			.newArrayList(2200, 2210, 2220, 2230, 2240, 2280, 2320, 2390, 2430, 2480,
					2550, 2700, 2900, 3450, 4060, 4640, 5200, 5730, 6230, 6700,
					7160, 7590, 8000, 8392, 8660, 8940, 9200, 9460, 9720, 9970,
					10210, 10440, 10660, 10870, 11070, 11260, 11440, 11600, 11760, 11900,
					12040, 12160, 12270, 12380, 12480, 12570, 12660, 12740, 12800, 12870,
					12940, 12990, 13040, 13090, 13130, 13170, 13210, 13250, 13280, 13310,
					13340, 13362, 13387, 13410, 13432, 13454, 13475, 13495, 13515, 13534,
					13554, 13573, 13593, 13612, 13632, 13652);


	public static int calculateMoistureBy(int devFreq)
	{
		int i = 0;
		for ( Integer frequency: frequencyMoistureMappingList)
		{
			if (devFreq < frequency.intValue())
				return i;

			i++;
		}
		// Frequencies of 13652 or more end here; the loop itself returns at most 75, so results
		// run from 0 to 75.
		return 75;
	}

}
