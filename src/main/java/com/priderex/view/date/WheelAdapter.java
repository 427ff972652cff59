package com.priderex.view.date;

/**
 * Numeric Wheel adapter interface.
 * <p>Layout and style attributes:
 * <li><b>labels</b> - labels resource.
 * It can be string array resource or integer resource:
 * <ul>
 * <li>if resource type is string array then value items are used for wheel labels</li>
 * <li>if resource type is integer then value means resource ID for wheel
 *      labels string array<li/>
 * </ul>
 * <li><b>items</b> - number of wheel items</li>
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * 
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);
    
    
    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width.
     * 
     * @return the maximum item length or -1
     */
    public int getMaximumLength();
}
