// Stand-in for android-spinnerwheel (antistatic.spinnerwheel), which no registry serves.
package antistatic.spinnerwheel.adapters;

public interface WheelViewAdapter {

	int getItemsCount();

	CharSequence getItemText(int index);
}
