package com.wellera.activities;

/** A commodity's detail by "id": the course goods page. */
public class CommodityDetailsActivity extends CourseCatalogueActivity {
}
