/*
 * Shows a News record in the shared StoryItem screen by naming News as the class to load.
 */
package com.weltevel.binovation.activities.stories;

import com.weltevel.binovation.data.News;
import com.weltevel.binovation.data.Story;

public class NewsItem extends StoryItem {

	@Override
	protected Class<? extends Story> getStoryClass() {
		return News.class;
	}

}
