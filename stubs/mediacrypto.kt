// Stand-in for media3's crypto config.
package mediacrypto

class CryptoConfig
