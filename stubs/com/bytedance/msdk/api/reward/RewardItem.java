// Stand-in for the GroMore mediation SDK (no registry serves it): the reward given to onRewardVerify.
package com.bytedance.msdk.api.reward;

public class RewardItem {
}
