package com.wellera.activities;

/** Module 156: the course's chapters, each opening the module's practice. */
public class ClosedPassVolumeActivity extends UnitListActivity {
}
