package com.km.gpuimage;

/**
 * Stand-in for the maker's GPU filter library, a renderer that can't run here: a filter only
 * names an effect, and GPUImage applies none.
 */
public class GPUImageFilter {
}
