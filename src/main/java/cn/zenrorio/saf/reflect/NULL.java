package cn.zenrorio.saf.reflect;

/**
 * Class to represent a null.
 *
 */
public class NULL {
}
