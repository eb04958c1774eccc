// Stand-in for the mobile-ads SDK, which no registry here serves: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// The banner view; it takes no room, as no ad loads
public class h extends View {

    public h(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    // Loads an ad
    public void a(e request) {
    }
}
