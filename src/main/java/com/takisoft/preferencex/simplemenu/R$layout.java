/*
 * Declares int constants naming two Android layout resources, simple_menu_item and
 * simple_menu_list.
 */
package com.takisoft.preferencex.simplemenu;

public abstract class R$layout
{
    public static final int simple_menu_item = 2131558551;
    public static final int simple_menu_list = 2131558552;
}
