package com.dranonor.taxislibres.repository

/**
 * Pages are counted from zero in this file.
 */
private const val STARTING_PAGE_INDEX = 0
