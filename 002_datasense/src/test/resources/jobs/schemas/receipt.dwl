{ number: String, order: String, total: Number }
