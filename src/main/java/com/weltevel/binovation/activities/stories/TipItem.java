/*
 * Shows a Tip record in the shared StoryItem screen by naming Tip as the class to load.
 */
package com.weltevel.binovation.activities.stories;

import com.weltevel.binovation.data.Story;
import com.weltevel.binovation.data.Tip;

public class TipItem extends StoryItem {

	@Override
	protected Class<? extends Story> getStoryClass() {
		return Tip.class;
	}
	
}
