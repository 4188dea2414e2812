package com.brirotra.batteryup.ad

enum class AdvIntersticial{
    START, OTHER
}
