package com.renletra.widget;

/**
 * 网格的条目信息
 */
public class GridItem
{
}
