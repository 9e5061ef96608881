// Stand-in for FML's Event (the Forge host): the base of every posted event.
package cpw.mods.fml.common.eventhandler;

/**
 * Empty here, whereas FML's Event carries cancellation and a result.
 */
public class Event {}
