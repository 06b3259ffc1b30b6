// Stand-in for the kankan.wheel widget library, which no registry serves: the adapter that gives a
// WheelView its item views.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractWheelAdapter {
    public abstract View getItem(int index, View convertView, ViewGroup parent);

    public abstract int getItemsCount();
}
