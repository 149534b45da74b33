package com.elmeza.soundboosterequalizer.visualizer;

// SKELETON: to be written (issue 7)
public abstract class Renderer {
}
