package unnamed;

// Makes the particles of an emitter: type 1 drifting dust and spray, type 2 speed
// lines, type 3 backfire flames. The template is the car the particles belong to.
public final class ParticleFactory {

	public final Particle create(int type, Object car) {
		switch (type) {
		case 1:
			return new DustParticle(car);
		case 2:
			return new SpeedLineParticle(car);
		// Any type other than 1 or 2, type 3 included, yields a flame particle.
		default:
			return new FlameParticle(car);
		}
	}
}
