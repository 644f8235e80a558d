// Stand-in for the AdWhirl ad SDK, which no registry serves: a plain, empty banner view. It fetches
// and shows no ad; Main shows and hides it through its visibility.
package com.adwhirl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {
	/** The callbacks that the real SDK calls into the host activity. */
	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	private AdWhirlInterface adWhirlInterface;

	public AdWhirlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stored here; this stub never calls adWhirlGeneric back.
	 */
	public void setAdWhirlInterface(AdWhirlInterface i) {
		adWhirlInterface = i;
	}
}
