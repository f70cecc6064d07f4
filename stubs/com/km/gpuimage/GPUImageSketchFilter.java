package com.km.gpuimage;

/**
 * Stand-in for the maker's GPU library's pencil-sketch filter; see GPUImageFilter.
 */
public class GPUImageSketchFilter extends GPUImageFilter {
}
