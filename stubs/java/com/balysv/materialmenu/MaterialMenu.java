// Stand-in for MaterialMenu: the icon state setter shared by the menu icons.
package com.balysv.materialmenu;

public interface MaterialMenu {
    void setState(MaterialMenuDrawable.IconState state);
}
