/*
 * Names the scale mode passed to MachineRect's constructor; it has one value.
 */
package a.b.c;

enum SCALETYPE
{
	SCALETYPE_ALLSCALE
}
