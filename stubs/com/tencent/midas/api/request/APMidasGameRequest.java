/*
 * Stand-in for the billing library's game-currency request (not the real library): a base request
 * whose saveValue is the amount of game currency to buy.
 */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
